/*
 * Fetches the server time as text with a GET request signed by HMAC-SHA256. signedGet builds a
 * string from the method, the sign path, the client's millisecond timestamp, a random nonce and
 * the hash of an empty body. It signs that string with secretKey, sends the parts as X- headers,
 * and returns the body only for a 2xx status. fetchServerTime wraps the call and returns "" on any
 * failure.
 */
package app.net;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.text.TextConstants;

public final class ServerTime {

    private static final String secretKey = TextConstants.decodedSecond;
    private static final SecureRandom random = new SecureRandom();
    
    private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    /**
     * Writes two lowercase hex characters per byte. For example, byte 0xAF is 175 after & 0xFF;
     * 175>>>4 is 10, giving 'a', and 175&0x0F is 15, giving 'f', so the result is "af".
     */
    private static String toHex(byte[] bytes) {
        char[] buffer = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int value = bytes[i] & 0xFF;
            buffer[i * 2] = HEX_CHARS[value >>> 4];
            buffer[i * 2 + 1] = HEX_CHARS[value & 0x0F];
        }
        return new String(buffer);
    }

    private static String sha256Hex(String value) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(value.getBytes("UTF-8"));
        return toHex(hash);
    }

    private static String hmacSha256(String secret, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
        mac.init(key);
        byte[] rawHmac = mac.doFinal(data.getBytes("UTF-8"));
        return toHex(rawHmac);
    }

    /**
     * Sixteen random bytes give a 32-character hex nonce. Because it is new for each request, two
     * requests in the same millisecond still produce different signatures.
     */
    private static String randomNonce() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return toHex(bytes);
    }

    /**
     * readLine removes line breaks, so a multi-line body is joined with no separator. A null
     * stream, which getErrorStream can return, gives "".
     */
    private static String readAll(InputStream inputStream) throws Exception {
        if (inputStream == null) return "";
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } finally {
            reader.close();
        }
        return stringBuilder.toString();
    }

    /**
     * path selects the URL under serverHost plus "app/api", while signPath is the value that goes
     * into the signature. fetchServerTime passes "/time" and "/api/time".
     */
    private static String signedGet(String path, String signPath) throws Exception {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String nonce = randomNonce();
        String bodyHash = sha256Hex(""); // 无请求体
        
        // method + "\n" + path + "\n" + timestamp + "\n" + nonce + "\n" + bodysha256
        String stringToSign = "GET" + "\n" + signPath + "\n" + timestamp + "\n" + nonce + "\n" + bodyHash;
        String signature = hmacSha256(secretKey, stringToSign);

        HttpURLConnection connection = null;
        try {
            URL url = new URL(TextConstants.serverHost + "app/api" + path);

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            connection.setUseCaches(false);
            connection.setRequestProperty("X-Client-Id", "your-client-id");
            connection.setRequestProperty("X-Timestamp", timestamp);
            connection.setRequestProperty("X-Nonce", nonce);
            connection.setRequestProperty("X-Signature", signature);

            int statusCode = connection.getResponseCode();

            // Reads the error stream for non-2xx codes so that the server's message can go into
            // the exception.
            InputStream stream = statusCode >= 200 && statusCode < 300 ? connection.getInputStream() : connection.getErrorStream();
            String responseText = readAll(stream);

            // Throws after reading the body, so the message carries both the code and the text,
            // for example "HTTP 401: " followed by the body.
            if (statusCode < 200 || statusCode >= 300) {
                throw new RuntimeException("HTTP " + statusCode + ": " + responseText);
            }

            return responseText;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 获取服务器时间
     */
    public static String fetchServerTime() {
        // Catches every exception, so callers only ever see a body or "", and must treat an empty
        // result as failure.
        try {
            return signedGet("/time", "/api/time");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
