/*
 * Builds the request parameter maps sent to the server, with one static factory per operation.
 * Each call returns a fresh HashMap whose m, c and a entries name the operation, followed by that
 * operation's arguments, with every value turned into a string. Methods that send uid or gold read
 * them at call time from the current user held by the UserProxy singleton, so that user must
 * already be set. If getUser() returns null, those methods throw a NullPointerException. Nothing
 * is shared between calls.
 */
package com.dramenix.dragonmap.common.http;

import com.dramenix.dragonmap.model.user.UserProxy;

import java.util.HashMap;
import java.util.Map;

public class HttpParams {

    /**
     * Sent by getDiscussList as the string "30" under pageSize.
     */
    public static final int PAGE_SIZE = 30;

    // -------------------------------------------------- user --------------------------------------------------

    public static Map<String, String> changeVIPParams(boolean isVip) {
        // The flag becomes "1" for true and "0" for false, so changeVIPParams(true) sends mode=1.
        Map<String, String> params = new HashMap<>();
        params.put("m", "appuser");
        params.put("c", "appuser");
        params.put("a", "changeVIP");
        params.put("uid", UserProxy.getInstance().getUser().getUid());
        params.put("mode", String.valueOf(isVip ? 1 : 0));
        return params;
    }

    /**
     * Sends whatever getGold() returns at the moment of the call, so any local change to the
     * user's gold must be applied first for it to be included.
     */
    public static Map<String, String> changeGoldParams() {
        Map<String, String> params = new HashMap<>();
        params.put("m", "appuser");
        params.put("c", "appuser");
        params.put("a", "changeGold");
        params.put("uid", UserProxy.getInstance().getUser().getUid());
        params.put("gold", String.valueOf(UserProxy.getInstance().getUser().getGold()));
        return params;
    }

    /**
     * Beyond the m, c and a entries, only the current uid is needed.
     */
    public static Map<String, String> removeAccountParams() {
        Map<String, String> params = new HashMap<>();
        params.put("m", "appuser");
        params.put("c", "appuser");
        params.put("a", "delete");
        params.put("uid", UserProxy.getInstance().getUser().getUid());
        return params;
    }

    // -------------------------------------------------- 对接支付宝 --------------------------------------------------

    public static Map<String, String> alipayLoginParams(String authCode) {
        // Sends the authorization code with the current gold but no uid; reading gold still
        // requires a current user.
        Map<String, String> params = new HashMap<>();
        params.put("m", "alipay");
        params.put("c", "alipay");
        params.put("a", "getToken");
        params.put("auth_code", authCode);
        params.put("gold", String.valueOf(UserProxy.getInstance().getUser().getGold()));
        return params;
    }

    /**
     * Identifies the user only by uid; no other argument is added.
     */
    public static Map<String, String> alipayOrderParams() {
        Map<String, String> params = new HashMap<>();
        params.put("m", "alipay");
        params.put("c", "alipay");
        params.put("a", "order");
        params.put("uid", UserProxy.getInstance().getUser().getUid());
        return params;
    }

    // -------------------------------------------------- 对接微信 --------------------------------------------------

    public static Map<String, String> wxLoginParams(String authCode) {
        // Same shape as alipayLoginParams, except that the code goes under the key code instead of
        // auth_code.
        Map<String, String> params = new HashMap<>();
        params.put("m", "weixin");
        params.put("c", "weixin");
        params.put("a", "getToken");
        params.put("code", authCode);
        params.put("gold", String.valueOf(UserProxy.getInstance().getUser().getGold()));
        return params;
    }

    /**
     * Mirrors alipayOrderParams, with weixin as the m and c values.
     */
    public static Map<String, String> wxOrderParams() {
        Map<String, String> params = new HashMap<>();
        params.put("m", "weixin");
        params.put("c", "weixin");
        params.put("a", "order");
        params.put("uid", UserProxy.getInstance().getUser().getUid());
        return params;
    }

    // -------------------------------------------------- book --------------------------------------------------

    public static Map<String, String> getBookListParams() {
        // Needs no current user; isAll is sent as the string "false" produced by
        // String.valueOf(false).
        Map<String, String> params = new HashMap<>();
        params.put("m", "book");
        params.put("c", "book");
        params.put("a", "list");
        params.put("isAll", String.valueOf(false));
        return params;
    }

    /**
     * The tid argument is sent under the key id, so tid 7 becomes id=7.
     */
    public static Map<String, String> getBookDetailsParams(int tid) {
        Map<String, String> params = new HashMap<>();
        params.put("m", "book");
        params.put("c", "book");
        params.put("a", "get");
        params.put("id", String.valueOf(tid));
        return params;
    }

    // -------------------------------------------------- Discuss --------------------------------------------------

    public static Map<String, String> addDiscuss(int type, int tid, String content, int star) {
        // The content is stored exactly as passed, with no checks here; a null content becomes a
        // null map value, which HashMap allows.
        Map<String, String> params = new HashMap<>();
        params.put("m", "book");
        params.put("c", "book");
        params.put("a", "addDiscuss");
        params.put("type", String.valueOf(type));
        params.put("uid", UserProxy.getInstance().getUser().getUid());
        params.put("tid", String.valueOf(tid));
        params.put("content", content);
        params.put("star", String.valueOf(star));
        return params;
    }

    /**
     * No uid is sent, so building these parameters does not touch the current user; page is passed
     * through as given.
     */
    public static Map<String, String> getDiscussList(int type, int tid, int page) {
        Map<String, String> params = new HashMap<>();
        params.put("m", "book");
        params.put("c", "book");
        params.put("a", "listDiscuss");
        params.put("type", String.valueOf(type));
        params.put("tid", String.valueOf(tid));
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        return params;
    }


}
