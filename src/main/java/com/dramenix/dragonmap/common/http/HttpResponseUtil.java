/*
 * Helpers for JSON status replies: one checks whether a response carries statusCode 0, and the
 * other builds a failure object for a given code.
 */
package com.dramenix.dragonmap.common.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证返回json合法性的工具类
 */

public class HttpResponseUtil {

    /**
     * Returns false for null input, unparseable text, a missing or non-integer statusCode, or any
     * nonzero status; exceptions are printed and then swallowed.
     */
    public static boolean validateJsonIsException(String json) {
        boolean isExist = false;
        try {
            if (json != null) {
                JSONObject jsonObject = new JSONObject(json);
                // 状态码为0时返回true
                int status = jsonObject.getInt("statusCode");
                if (status == 0) {
                    isExist = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * For code 5 this builds {"success":false,"statusCode":"5"}, with the code stored as a string
     * rather than a number.
     */
    protected static String buildJsonByErrorCode(int code) {
        JSONObject json = new JSONObject();
        try {
            json.put("success", false);
            json.put("statusCode", String.valueOf(code));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

}
