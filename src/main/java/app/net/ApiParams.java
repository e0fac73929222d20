/*
 * Builds request parameter maps for a server that routes calls by the keys m, c and a. The user
 * fields come from UserProxy's current user at the moment each method runs. Each method returns a
 * new HashMap, so callers can add entries before sending, for example through
 * ApiClient.addSignedParams. buildUserJson instead returns a JSON string that carries its own
 * timestamp and sign.
 */
package app.net;

import android.content.Context;

import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.Md5Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiParams {

    /*
     * 根据 auth_code 获取用户的 access_token
     * >
     * --- auth_code
     * --- gold
     */
    public static Map<String, String> alipayTokenParams(String auth_code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("m", "alipay");
        params.put("c", "alipay");
        params.put("a", "getToken");
        params.put("auth_code", auth_code);
        // The gold value is taken at call time, so later changes to the user's gold are not
        // reflected in a map already built.
        params.put("gold", String.valueOf(UserProxy.getInstance().getUser().getGold()));
        return params;
    }

    /*
     * 查询用户订单信息
     * >
     * - uid用户id
     */
    public static Map<String, String> alipayOrderParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("m", "alipay");
        params.put("c", "alipay");
        params.put("a", "order");
        params.put("uid", UserProxy.getInstance().getUser().getUid());
        return params;
    }

    /**
     * Sends the gold value stored on the local user object when this runs, so that value must be
     * updated before these params are built.
     */
    public static Map<String, String> changeGoldParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("m", "appuser");
        params.put("c", "appuser");
        params.put("a", "changeGold");
        params.put("uid", UserProxy.getInstance().getUser().getUid());
        params.put("gold", String.valueOf(UserProxy.getInstance().getUser().getGold()));
        return params;
    }

    /*
     * 修改用户的 vip 状态
     * >
     * --- uid
     * --- mode【增加，参数传入 1；移除，参数传入 0；】
     */
    public static Map<String, String> changeVipParams(boolean mode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("m", "appuser");
        params.put("c", "appuser");
        params.put("a", "changeVIP");
        params.put("uid", UserProxy.getInstance().getUser().getUid());
        // Encodes the flag as the digit the server expects; for example, true gives "1".
        params.put("mode", String.valueOf(mode ? 1 : 0));
        return params;
    }

    /*
     * 生成用户请求的 JSON
     * >
     * --- timestamp：请求时间，以秒为单位的时间戳
     * --- sign：应用签名 + 时间戳后5位 生成的md5
     * --- token：用户token
     * --- user_id：用户id
     */
    public static String buildUserJson(Context context, long timestamp, String token) {
        // Takes timestamp in milliseconds: 1234567890123 gives timeStr "1234567890", and the sign
        // is md5(appSignature + "67890"). Unlike addSignedParams, the package name is not part of
        // the hashed text, so the two signs differ for the same time.
        String timeStr = String.valueOf(timestamp / 1000L);
        StringBuilder builder = new StringBuilder();
        builder.append(Md5Util.appSignature(context)).append(timeStr.substring(timeStr.length() - 5));
        JSONObject params = new JSONObject();
        // JSONObject.put with a null value removes the key, so a null token or uid leaves that
        // field out of the JSON instead of writing null.
        try {
            params.put("timestamp", timeStr);
            params.put("sign", Md5Util.md5(builder.toString()));
            params.put("token", token);
            params.put("user_id", UserProxy.getInstance().getUser().getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }

    /*
     * 删除一个用户(注销)
     * >
     * - uid
     */
    public static Map<String, String> deleteUserParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("m", "appuser");
        params.put("c", "appuser");
        params.put("a", "delete");
        params.put("uid", UserProxy.getInstance().getUser().getUid());
        return params;
    }

    /*
     * 根据 code 获取用户的 access_token
     * >
     * --- code【微信登录返回code】
     * --- gold
     */
    public static Map<String, String> weixinTokenParams(String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("m", "weixin");
        params.put("c", "weixin");
        params.put("a", "getToken");
        params.put("code", code);
        params.put("gold", String.valueOf(UserProxy.getInstance().getUser().getGold()));
        return params;
    }

    /*
     * 查询用户订单信息
     * >
     * - uid用户id
     */
    public static Map<String, String> weixinOrderParams() {
        // Same as alipayOrderParams, but routed to the weixin module and controller.
        HashMap<String, String> params = new HashMap<>();
        params.put("m", "weixin");
        params.put("c", "weixin");
        params.put("a", "order");
        params.put("uid", UserProxy.getInstance().getUser().getUid());
        return params;
    }
}
