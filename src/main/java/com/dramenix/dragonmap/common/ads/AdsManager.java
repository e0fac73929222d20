/*
 * Wraps DramenixAdSDK for the app's ad placements: init, preload, load check, clearing and showing
 * by position string. Each show method runs canShow first, and a blocked call returns without
 * reaching the SDK. canShow allows only the reward video for VIP users, and for everyone applies
 * isChannelCanShow, which compares the app's version code with a stored per-channel ceiling.
 * Interstitial and splash attempts also send AnalyzeUtil events.
 */
package com.dramenix.dragonmap.common.ads;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.dramenix.ads.core.DramenixAdSDK;
import com.dramenix.ads.core.model.listener.SimpleAdListener;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.common.Constant;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.SharedPreferencesUtil;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;

import app.support.AppUtils;

/**
 * Every show path is gated by canShow before reaching DramenixAdSDK.
 */
public class AdsManager {
    public static final String POSITION_INTER = "inter";
    public static final String POSITION_REWARD_VIDEO = "rewardVideo";
    public static final String POSITION_BANNER = "editBanner";
    public static final String POSITION_NATIVE = "commonNative";
    public static final String POSITION_SPLASH = "splash";

    /**
     * Lists four positions; POSITION_NATIVE is not among them.
     */
    public static final String[] SUPPORTED_POSITIONS = {
            POSITION_INTER,
            POSITION_REWARD_VIDEO,
            POSITION_BANNER,
            POSITION_SPLASH,
    };

    public static void init(Application application) {
        // The SDK reads its config from assets/ad_config.json itself.
        DramenixAdSDK.getInstance().init(application, false, true, null);
    }

    public static void requestAdBackground(String position) {
        DramenixAdSDK.getInstance().preload(position);
    }

    /**
     * Any exception from the SDK is reported as "not loaded".
     */
    public static boolean isLoaded(String position) {
        try {
            return DramenixAdSDK.getInstance().isLoaded(position);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void closeAd(String position) {
        DramenixAdSDK.getInstance().clearPlacement(position);
    }

    public static void showNativeAd(ViewGroup adContainer, String position) {
        // A null container skips both the gate and the SDK call.
        if (adContainer != null) {
            if (!canShow(position)) {
                return;
            }
            DramenixAdSDK.getInstance().showOrRequest(position, adContainer, null);
        }
    }

    public static void showInterstitial(Activity activity, String position) {
        showInterstitial(activity, position, null);
    }

    public static void showInterstitial(Activity activity, String position, SimpleAdListener listener) {
        // Sent before the gate, so blocked attempts are counted too; "do_show" follows only when
        // showOrRequest returns without throwing.
        AnalyzeUtil.sendEvent("ad", "inter", "try_show");
        if (!canShow(position)) {
            return;
        }
        try {
            DramenixAdSDK.getInstance().showOrRequest(position, activity, listener);
            AnalyzeUtil.sendEvent("ad", "inter", "do_show");
        }catch (Exception e) {
            e.printStackTrace();
            AnalyzeUtil.sendEvent("ad", "inter", "do_show_err");
        }
    }

    public static boolean showRewardVideo(Activity activity, String position, SimpleAdListener listener) {
        if (!canShow(position)) {
            return false;
        }
        // Returns the SDK's result, or false above when the gate blocks.
        return DramenixAdSDK.getInstance().showOrRequest(position, activity, listener);
    }

    public static void showBannerAd(Activity activity, String position) {
        try {
            if (!canShow(position)) {
                return;
            }
            DramenixAdSDK.getInstance().showOrRequest(position, activity, null);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSplashAd(Activity activity, SimpleAdListener listener) {
        AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_SPLASH, AnalyzeUtil.KEY_ACTION, "try_to_show");
        if (!canShow(POSITION_SPLASH)) {
            // When blocked, the listener still gets onAdLoadFailed, so the splash flow can
            // continue.
            if (listener != null) {
                listener.onAdLoadFailed();
            }
            return;
        }
        DramenixAdSDK.getInstance().showOrRequest(POSITION_SPLASH, activity, listener);
    }

    public static boolean canShow(String adPosition) {
        // VIP users see no ads except POSITION_REWARD_VIDEO, which still has to pass the channel
        // check.
        if (UserProxy.getInstance().isVip()) {
            if (!POSITION_REWARD_VIDEO.equals(adPosition)) {
                return false;
            }
            return isChannelCanShow();
        }
        return isChannelCanShow();
    }

    // 渠道包的版本号不超过服务端下发的版本号时才允许展示广告
    public static boolean isChannelCanShow() {
        // Channels are checked in order and the first match decides. With no stored ceiling the
        // value is 0, so any positive version code is blocked. Example: version 18 with a stored
        // 17 gives false, and with 18 gives true. Channels not listed always pass.
        int verCode = AppUtils.getVersionCode(App.getInstance());
        if (App.getInstance().isOppo()) {
            long oppoAdVerCode = SharedPreferencesUtil.getParams(App.getInstance(), Constant.KEY_OPPO_AD_V_CODE, 0L);
            return verCode <= (int) oppoAdVerCode;
        }
        if (App.getInstance().isVivo()) {
            long vivoAdVerCode = SharedPreferencesUtil.getParams(App.getInstance(), Constant.KEY_VIVO_AD_V_CODE, 0L);
            return verCode <= (int) vivoAdVerCode;
        }
        if (App.getInstance().isTencent()) {
            long txAdVerCode = SharedPreferencesUtil.getParams(App.getInstance(), Constant.KEY_TX_AD_V_CODE, 0L);
            return verCode <= (int) txAdVerCode;
        }
        if (App.getInstance().isHuawei()) {
            long hwAdVerCode = SharedPreferencesUtil.getParams(App.getInstance(), Constant.KEY_HW_AD_V_CODE, 0L);
            return verCode <= (int) hwAdVerCode;
        }
        return true;
    }
}
