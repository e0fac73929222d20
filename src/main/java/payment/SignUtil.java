/*
 * Builds the parameter map for an Alipay fast-login auth request and renders it in two forms.
 * buildQuery gives the sorted pairs with URL-encoded values, and sign signs the same sorted pairs
 * with raw values using SHA-256 with RSA. The signature covers exactly the pairs of the map handed
 * to sign, so the query and the signature must come from the same map.
 */
package payment;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 构造支付宝授权参数并用应用私钥（RSA2）签名。
 */
public class SignUtil {

    /**
     * 支付宝快捷登录授权的参数。
     */
    public static Map<String, String> buildAuthParams(String pid, String appId, String targetId) {
        // sign_type is RSA2 to match the SHA256WithRSA signature made in rsa2Sign.
        Map<String, String> keyValues = new HashMap<String, String>();
        keyValues.put("app_id", appId);
        keyValues.put("pid", pid);
        keyValues.put("apiname", "com.alipay.account.auth");
        keyValues.put("method", "alipay.open.auth.sdk.code.get");
        keyValues.put("app_name", "mc");
        keyValues.put("biz_type", "openservice");
        keyValues.put("product_id", "APP_FAST_LOGIN");
        keyValues.put("scope", "kuaijie");
        keyValues.put("target_id", targetId);
        keyValues.put("auth_type", "AUTHACCOUNT");
        keyValues.put("sign_type", "RSA2");
        return keyValues;
    }

    /**
     * 参数按键排序，值经 URL 编码，以 & 连接。
     */
    public static String buildQuery(Map<String, String> map) {
        List<String> keys = new ArrayList<String>(map.keySet());
        // Keys sort by String order, so apiname comes before app_id ('i' < 'p') and app_id before
        // app_name.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if (i > 0) {
                sb.append('&');
            }
            sb.append(buildKeyValue(key, map.get(key), true));
        }
        return sb.toString();
    }

    /**
     * 对排序后的参数（值不编码）签名，返回 "sign=" 加上 URL 编码后的签名。签名失败时签名为空串。
     */
    public static String sign(Map<String, String> map, String privateKey) {
        // Builds the same sorted text as buildQuery but without encoding values, because the
        // signature is computed over raw values.
        List<String> keys = new ArrayList<String>(map.keySet());
        Collections.sort(keys);
        StringBuilder authInfo = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if (i > 0) {
                authInfo.append('&');
            }
            authInfo.append(buildKeyValue(key, map.get(key), false));
        }
        String sign = rsa2Sign(authInfo.toString(), privateKey);
        String encodedSign = "";
        try {
            // The Base64 signature can hold +, / and =, which encode to %2B, %2F and %3D. If
            // rsa2Sign failed, the result is just "sign=".
            encodedSign = URLEncoder.encode(sign, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "sign=" + encodedSign;
    }

    private static String buildKeyValue(String key, String value, boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key).append('=');
        if (isEncode) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (Exception e) {
                sb.append(value);
            }
        } else {
            sb.append(value);
        }
        return sb.toString();
    }

    private static String rsa2Sign(String content, String privateKey) {
        try {
            // The private key must be Base64 of a PKCS#8 encoded RSA key; any decode, key or
            // signing error is caught and yields an empty string.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            java.security.Signature signature = java.security.Signature.getInstance("SHA256WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the signature on one line, since line breaks would otherwise end up
            // inside the URL-encoded value.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
