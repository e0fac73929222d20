/*
 * Routes analytics events to the Analyze library through static helpers, and names screens,
 * dialogs and event keys as string constants. The plain send helpers catch and print any
 * exception, so a failed send never reaches the caller. The three-argument sendEvent renames show
 * actions before sending. The two first-open helpers each read a boolean in SharedPreferences that
 * defaults to true. After one "real_show" event they set it to false, so each event is sent once
 * while that stored flag lasts.
 */
package com.dramenix.dragonmap.util.other;

import android.os.Bundle;

import com.dramenix.bi.analyze.Analyze;
import com.dramenix.dragonmap.App;
import app.support.AppUtils;
import com.dramenix.dragonmap.util.base.SharedPreferencesUtil;

public class AnalyzeUtil {

    private static final String TAG = "Analyze";
    /**
     * sendEvent compares the key against KEY_ACTION to decide whether a screen event gets renamed.
     */
    public static String KEY_ACTION = "action";
    public static String KEY_TYPE = "type";
    public static String SCR_SPLASH = "scr_splash";
    public static String SCR_MAIN = "scr_main";
    public static String SCR_HOME = "scr_home";
    public static String SCR_EARTH = "scr_earth";
    public static String SCR_COMPASS = "scr_compass";
    public static String SCR_ME = "scr_me";
    public static String SCR_SKIN = "scr_skin";
    public static String SCR_MAP_WORLD = "scr_map_world";
    public static String SCR_QUESTION_WORLD = "scr_question_world";
    public static String SCR_BOOK = "scr_book";
    public static String SCR_SETTING = "scr_setting";
    public static String SCR_ONLINE_MAP = "scr_online_map";
    public static String SCR_MAP_WORLD_GRID_SUMMARY = "scr_map_grid_summary";
    public static String SCR_MAP_WORLD_DETAILS = "scr_map_details";
    public static String SCR_DISCUSS = "scr_discuss";
    public static String SCR_TOPIC = "scr_topic";

    public static String ABOUT_PV = "about_pv";
    public static String PROVINCE_WORLD_PV = "province_world_pv";

    // 主屏幕点击分享按钮的次数
    public static String MAIN_SHARE_CLICK = "main_share_click";

    // 讨论页面的弹窗
    public static String DIALOG_DISCUSS = "dialog_discuss";

    // 获取金币的弹窗
    public static String DIALOG_GET_MONEY = "dialog_get_money";

    // 购买皮肤弹窗
    public static String DIALOG_BUY_SKIN = "dialog_buy_skin";

    // 地图下载弹窗
    public static String DIALOG_MAP_DOWNLOAD = "dialog_map_download";

    // 登录弹窗
    public static String DIALOG_LOGIN = "dialog_login";

    // VIP提示弹窗
    public static String DIALOG_VIP_SHOW = "dialog_vip_show";

    // 提示登录后领取元宝的弹窗
    public static String DIALOG_TIP_RECEIVE_COIN = "dialog_tip_receive_coin";

    public static void init(App app) {
        Analyze.init(app, false, app.getChannel(), "YOUR_APP_KEY", "YOUR_APP_SECRET");
    }

    public static void sendEvent(String value) {
        try {
            Analyze.sendEvent(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendEvent(String scr, String key, String value) {
        try {
            // Calling equals on the constant keeps a null key or value on the else branch. For
            // example, (SCR_HOME, KEY_ACTION, "show") sends "scr_home_show", while (SCR_HOME,
            // KEY_ACTION, "hide") keeps "scr_home".
            if (KEY_ACTION.equals(key) && "show".equals(value)) {
                Analyze.sendEvent(scr + "_show", key, value);
            } else {
                Analyze.sendEvent(scr, key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendEventBundle(String scr, Bundle bundle) {
        try {
            Analyze.sendEventBundle(scr, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendSplashShowIfChan() {
        // 安装版本低于2.17.1时不发送
        if (AppUtils.isVersionOlderThan("2.17.1")) {
            // Returning before the flag check leaves the stored flag untouched, so a later call on
            // a newer version can still send the event.
            return;
        }

        // 仅首次打开时发送一次
        if (SharedPreferencesUtil.getParams(App.getInstance(),
                "SP_SHOW_KEY_FIRST_OPEN", true)) {
            // Unlike the helpers above, this send has no try/catch. If it throws, the flag below
            // is never cleared, and the next call tries again.
            Analyze.sendEvent(AnalyzeUtil.SCR_SPLASH, AnalyzeUtil.KEY_ACTION, "real_show");
            SharedPreferencesUtil.putParams(App.getInstance(),
                    "SP_SHOW_KEY_FIRST_OPEN", false);
        }
    }

    public static void sendMainShowIfChan() {
        // 安装版本低于2.17.1时不发送
        if (AppUtils.isVersionOlderThan("2.17.1")) {
            return;
        }

        // 仅首次打开时发送一次
        if (SharedPreferencesUtil.getParams(App.getInstance(),
                "MAIN_SHOW_KEY_FIRST_OPEN", true)) {
            Analyze.sendEvent(AnalyzeUtil.SCR_MAIN, AnalyzeUtil.KEY_ACTION, "real_show");
            SharedPreferencesUtil.putParams(App.getInstance(),
                    "MAIN_SHOW_KEY_FIRST_OPEN", false);
        }
    }
}
