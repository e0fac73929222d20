/*
 * Sends HTTP requests over HttpURLConnection, reads responses as strings or byte arrays, and signs
 * request parameters with a time-based hash. getJson, postJson and postForm each open a connection
 * through openConnection3, write any body, pass the connection to parseResponse, and disconnect in
 * a finally block; any exception is printed and gives null. parseResponse uses readBody to read
 * the body for status 200 and 400; for any other status it returns a JSON error object from
 * ResultUtil. requestAsync runs request on the RxJava io scheduler and reports to a
 * ResponseCallback on the Android main thread, using ResultUtil.isSuccess to choose between
 * success and failure.
 */
package app.net;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.util.base.Md5Util;
import com.dramenix.dragonmap.util.base.NetworkUtils;

import app.core.ServerTimeSync;
import app.util.file.StreamUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class ApiClient {

    /**
     * Puts a seconds timestamp and a sign into params, based on the cached synced server time. If
     * that time is not positive it returns false and leaves params unchanged, so callers must
     * check the result before sending.
     */
    public static boolean addSignedParams(HashMap<String, String> params) {
        long serverTime = ServerTimeSync.getInstance().syncServerTimeFromCache();
        if (serverTime <= 0) return false;
        
        // Milliseconds become seconds: 1234567890123 gives "1234567890", and its last five
        // characters, "67890", go into the hash. The substring needs at least five digits, which
        // holds for any second count of 10000 or more.
        String timestamp = String.valueOf(serverTime / 1000L);
        // sign = md5(包名 + 应用签名 + 秒级时间戳后5位)
        String sign = Md5Util.md5("com.dramenix.dragonmap" + Md5Util.appSignature(App.getInstance()) + timestamp.substring(timestamp.length() - 5));
        params.put("timestamp", timestamp);
        params.put("sign", sign);
        return true;
    }

    /**
     * Appends urlParams as a query string after "?". With a null or empty map the URL still ends
     * with "?". Returns null on any exception.
     */
    public static <T> T getJson(String urlStr, Map<String, String> urlParams, Class<T> clazz) {
        
        HttpURLConnection httpConnection = null;
        T result = null;
        try {
            
            try {
                String urlString = urlStr+"?"+buildQuery(urlParams, "UTF-8");
                httpConnection = openConnection3(urlString, "GET");
                // The cast is unchecked. For status codes other than 200 and 400, parseResponse
                // returns a String whatever clazz is.
                result = (T) parseResponse(httpConnection, clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (httpConnection != null)
                httpConnection.disconnect();
        }
        
        return result;
    }

    /**
     * Writes json as the POST body and closes the stream before parseResponse asks for the
     * response code, which is what sends the request.
     */
    public static <T> T postJson(String urlStr, String json, Class<T> clazz) {
        HttpURLConnection httpConnection = null;
        T result = null;
        try {
            try {
                httpConnection = openConnection3(urlStr, "POST");
                {
                    httpConnection.setRequestProperty("Content-Type", "application/json; utf-8");
                    httpConnection.setRequestProperty("Accept", "application/json");
                    // setDoOutput(true) must come before getOutputStream, because
                    // HttpURLConnection refuses to write a body without it.
                    httpConnection.setDoOutput(true);
                    
                    OutputStream outputStream = null;
                    try {
                        outputStream = httpConnection.getOutputStream();
                        outputStream.write(json.getBytes());
                    } finally {
                        StreamUtils.closeQuietly(outputStream);
                    }
                }
                result = (T) parseResponse(httpConnection, clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (httpConnection != null)
                httpConnection.disconnect();
        }
        return result;
    }

    /**
     * Sends formParams, joined by buildQuery, as the POST body. No Content-Type header is set
     * here.
     */
    public static <T> T postForm(String urlStr, Map<String, String> formParams, Class<T> clazz) {
        HttpURLConnection httpConnection = null;
        T result = null;
        try {
            try {
                httpConnection = openConnection3(urlStr, "POST");
                {
                    httpConnection.setDoOutput(true);
                    
                    OutputStream outputStream = null;
                    try {
                        outputStream = httpConnection.getOutputStream();
                        String urlParams = buildQuery(formParams, "UTF-8");
                        outputStream.write(urlParams.getBytes());
                    } finally {
                        StreamUtils.closeQuietly(outputStream);
                    }
                }
                result = (T) parseResponse(httpConnection, clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (httpConnection != null)
                httpConnection.disconnect();
        }
        return result;
    }

    /**
     * Joins the entries as key=value pairs separated by '&', URL-encoding only the values. For
     * example, {a:"x y", b:"1"} gives "a=x+y&b=1", in the map's iteration order. A null or empty
     * map gives "".
     */
    public static String buildQuery(Map<String, String> params, String charsetName) throws Exception {
        StringBuilder buffer = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                buffer.append(entry.getKey());
                buffer.append("=");
                
                buffer.append(URLEncoder.encode(entry.getValue(), charsetName));
                buffer.append("&");
            }
            if (buffer.length() > 0) {
                // Drops the trailing '&' left by the last entry. The length check keeps an empty
                // map from deleting at index -1.
                buffer.deleteCharAt(buffer.length() - 1);
            }
        }
        
        return buffer.toString();
    }

    /**
     * getResponseCode sends the request if that has not happened yet. A 400 response still has its
     * body read, from the error stream. Any other code becomes a status envelope; for example, 500
     * gives {"success":false,"statusCode":"500"}.
     */
    public static Object parseResponse(HttpURLConnection httpConnection, Class clazz) throws Exception {
        
        int code = httpConnection.getResponseCode();
        
        Object data = null;
        switch (code) {
            case HttpURLConnection.HTTP_OK:
                data = readBody(httpConnection, httpConnection.getInputStream(), clazz);
                break;

            case HttpURLConnection.HTTP_BAD_REQUEST:
                data = readBody(httpConnection, httpConnection.getErrorStream(), clazz);
                break;

            default:
                data = ResultUtil.errorJson(code);
                break;
        }
        
        return data;
    }

    /**
     * Picks postForm for "POST" and getJson for "GET" and reads the result as a String. Any other
     * method leaves the response null.
     */
    private static String request(String method, String urlStr, Map urlParams, String json) throws Exception {
        String response = null;
        switch (method) {
            case "POST":
                response = postForm(urlStr, (Map<String, String>) urlParams, String.class);
                break;
            case "GET":
                response = getJson(urlStr, (Map<String, String>) urlParams, String.class);
                break;
            default:
                break;
        }
        
        // A null from a failed request becomes "", because an RxJava 2 map function must not
        // return null.
        if (response == null) response = "";
        
        return response;
    }

    /**
     * Sets a 10 s connect timeout, a 15 s read timeout, the method and fixed headers. It does not
     * connect: the request goes out on the first getOutputStream or getResponseCode call.
     */
    public static HttpURLConnection openConnection3(String urlStr, String method) throws Exception {
        URL url = new URL(urlStr);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod(method);
        
        // Asks for gzip responses, which readBody decompresses when the server's Content-Encoding
        // says gzip.
        connection.setRequestProperty("Accept-Encoding", "gzip");
        connection.setRequestProperty("packageName", "gzip");
        String appVersion = "1.1.0";
        connection.setRequestProperty("appVersion", appVersion);
        String versionCode = "1";
        connection.setRequestProperty("versionCode", versionCode);
        connection.setRequestProperty("timezone", "Asia/Shanghai");
        connection.setRequestProperty("country", "CN");
        connection.setRequestProperty("language", "ZH_HANS");
        connection.setRequestProperty("day", "0");
        
        return connection;
    }

    /**
     * Wraps body in a GZIPInputStream for gzip responses, then reads it as raw bytes or as UTF-8
     * text depending on clazz. Any other class gives null.
     */
    private static Object readBody(HttpURLConnection httpConnection, InputStream body, Class clazz) throws Exception {
        String cookies = httpConnection.getHeaderField("set-cookie");
        if (cookies != null) {
            cookies.trim().length();
        }
        
        if ("gzip".equals(httpConnection.getContentEncoding())) {
            body = new GZIPInputStream(body);
        }
        
        if (clazz == byte[].class) {
            return StreamUtils.readBytes(body);
        } else if (clazz == String.class) {
            return StreamUtils.readString(body, "UTF-8");
        }
        return null;
    }

    /**
     * Observable.just("") emits one item, so request runs exactly once on an io thread, with "" as
     * its json argument. The result is delivered on the main thread. Exceptions thrown by request
     * go to SimpleObserver's onError, not to callback.
     */
    public static void requestAsync(final String urlStr
            , final Map<String, String> reqParams
            , final ResponseCallback callback
            , final String method) {
        NetworkUtils.checkNetwork();
        Observable.just("")
                .subscribeOn(Schedulers.io()).map(value -> request(method, urlStr, reqParams, value))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<String>() {

                    @Override
                    public void onNext(String data) {
                        // A null callback turns the call into fire-and-forget. Otherwise only a
                        // body whose statusCode parses as 0 reaches onSuccess.
                        if (callback == null) return;
                        if (data != null && ResultUtil.isSuccess(data))
                            callback.onSuccess(data);
                        else callback.onFailure();
                    }
                });
    }
}
