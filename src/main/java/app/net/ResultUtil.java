/*
 * Reads and builds the server's JSON status envelope, in which a statusCode of 0 means success.
 */
package app.net;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultUtil {

    /**
     * A null body, invalid JSON or a missing statusCode gives false. getInt also accepts numeric
     * strings, so the "500" written by errorJson reads as 500 and fails.
     */
    public static boolean isSuccess(String body) {
        boolean success = false;
        try {
            if (body != null) {
                JSONObject result = new JSONObject(body);
                int statusCode = result.getInt("statusCode");
                success = statusCode == 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    protected static String errorJson(int code) {
        
        JSONObject result = new JSONObject();
        try {
            result.put("success", false);
            result.put("statusCode", String.valueOf(code));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
