/*
 * Gates, preloads and shows ads through the ad SDK, keyed by placement name. Every preload and
 * show path first calls canShowAd. canShowAd blocks VIP users from every placement except
 * "rewardVideo", and otherwise needs isFrequencyAllowed: a synced server clock and enough time
 * since the first app open. initAds gives the SDK an OAID, either cached in preferences or fetched
 * once through OaidHelper, and then starts the SDK. Interstitials share lastInterShowTime, stamped
 * when an ad is actually displayed, to keep a minimum gap taken from OPManager, and each show path
 * reports try_show and show analytics events.
 */
package ads;

import app.support.AppUtils;
import app.map.ToastHelper;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dramenix.ads.core.DramenixAdSDK;
import com.dramenix.ads.core.model.listener.SimpleAdListener;
import com.dramenix.ads.core.model.listener.SimpleAdListenerProxy;
import com.dramenix.ads.core.util.AdUtil;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.common.abtest.OPManager;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.PrefsUtils;

import app.core.ServerTimeSync;
import app.map.SafeAnalytics;
import app.settings.SettingsStore;

public class AdManager {

    /**
     * Placement names passed to the SDK; the same literals are returned by getInterPlacement and
     * getRewardVideoPlacement and used directly by showSplashAd.
     */
    public static final String[] AD_PLACEMENTS = {
            "inter",
            "rewardVideo",
            "splash",
            "commonNative"
    };

    /**
     * VIP status blocks every placement except "rewardVideo", and that one still has to pass the
     * frequency check. A VIP asking for "inter" gets false; asking for "rewardVideo" gets whatever
     * isFrequencyAllowed returns.
     */
    public static boolean canShowAd(String placement) {
        if (UserProxy.getInstance().isVip()
                && (!"rewardVideo".equals(placement))) {
            return false;
        }
        return isFrequencyAllowed();
    }

    public static void clearAd(String placement) {
        DramenixAdSDK.getInstance().clearPlacement(placement);
    }

    public static String getInterPlacement() {
        return "inter";
    }

    public static String getRewardVideoPlacement() {
        return "rewardVideo";
    }

    /**
     * With no cached OAID the lookup runs asynchronously and saveOaid caches the result, so later
     * launches take the else branch and set it directly. SDK init starts right away and does not
     * wait for the OAID callback.
     */
    public static void initAds(Application context) {
        String oaid = PrefsUtils.getString3(App.getInstance(), "ads_oa_id", null);
        if (oaid == null) {
            OaidHelper.getInstance().getOaid(context, oaidNew -> {
                saveOaid(context, oaidNew);
            });
        } else {
            DramenixAdSDK.getInstance().setOAID(oaid);
        }
        DramenixAdSDK.getInstance().init(context, false, true, () -> {
            onInitDone();
        });
    }

    /**
     * Clearing comes before the gate, so a placement that is no longer allowed (for example after
     * the user turns VIP) drops its cached ad instead of keeping it. A new preload happens only
     * when the placement is allowed.
     */
    public static void reloadAd(String placement) {
        clearAd(placement);
        if (!canShowAd(placement)) {
            return;
        }
        DramenixAdSDK.getInstance().preload(placement);
    }

    /**
     * The SDK receives the OAID before it is persisted under the same "ads_oa_id" key that initAds
     * reads.
     */
    private static void saveOaid(Application context, String oaid) {
        DramenixAdSDK.getInstance().setOAID(oaid);
        PrefsUtils.putString2(context, "ads_oa_id", oaid);
    }

    private static void onInitDone() {
    }

    /**
     * Sizes the view to the screen width minus a 20dp margin on each side, converting through dp.
     * At density 3 on a 1080px screen, marginPixel is 60, 1080 - 120 = 960px becomes 320dp and
     * then 960px again. The view must already carry layout params.
     */
    public static void setAdViewFullWidth(View contentView) {
        int marginPixel = AdUtil.dip2px(App.getInstance(), 10 * 2);
        int widthDp = AdUtil.px2dip(App.getInstance(),
                AdUtil.getScreenWidth(App.getInstance()) - marginPixel * 2);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = AdUtil.dip2px(App.getInstance(), widthDp);
        contentView.setLayoutParams(layoutParams);
    }

    /**
     * Wall-clock ms of the last displayed interstitial, shared by all activities; it starts at 0
     * and lasts only as long as the process.
     */
    private static long lastInterShowTime;

    public static void showInter(Activity activity, String placement) {
        showInterInternal(activity, placement, null, true);
    }

    private static void showInterInternal(Activity activity, String placement, SimpleAdListener listener, boolean checkTimeGap) {
        if (!canShowAd(placement)) {
            return;
        }
        // With a gap of 60000 ms and the last show at time T, a call at T + 30000 only logs
        // no_gap_time. showInterNoGap skips this check by passing false.
        if (!checkTimeGap || System.currentTimeMillis() - lastInterShowTime >= OPManager.getInstance().getInterAdGapTime()) {
            try {
                SafeAnalytics.onEventWithParams("e_ad_inter", "action", "try_show");
                // An ad that is not yet loaded gets one more chance a second later, on a Handler
                // bound to the calling thread's Looper. If it is still not loaded then, nothing is
                // shown.
                if (isAdLoaded(placement)) {
                    showInterAd(activity, placement, listener);
                } else {
                    new Handler().postDelayed(() -> {
                        showInterAfterLoad(placement, activity, listener);
                    }, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SafeAnalytics.onEventWithParams("e_ad_inter", "action", "no_gap_time");
        }
    }

    private static void showInterAfterLoad(String placement, Activity activity, SimpleAdListener listener) {
        try {
            // The delayed retry can outlive the activity, so a destroyed activity is skipped.
            if (isAdLoaded(placement) && !activity.isDestroyed()) {
                SafeAnalytics.onEventWithParams("e_ad_inter", "action", "try_show2");
                showInterAd(activity, placement, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showInterAd(Activity activity, String placement, SimpleAdListener listener) {
        // The proxy wraps the caller's listener. Stamping lastInterShowTime in onAdShow measures
        // the gap from actual display, so a request that never shows does not start a cooldown.
        DramenixAdSDK.getInstance().showOrRequest(placement, activity, new SimpleAdListenerProxy(listener) {
            @Override
            public void onAdShow() {
                super.onAdShow();
                lastInterShowTime = System.currentTimeMillis();
                SafeAnalytics.onEventWithParams("e_ad_inter", "action", "show");
            }
        });
        // The toast is shown right after the request, whether or not the ad appears. It tells the
        // user this is a pop-up ad and to restart the app if it cannot be closed.
        ToastHelper.makeText(App.getInstance(), "注意：您看到的是弹窗广告！\n" +
                "若您无法关闭它，请重启本软件！", Toast.LENGTH_LONG).show();
    }

    public static void showInterNoGap(Activity activity, String placement) {
        showInterInternal(activity, placement, null, false);
    }

    /**
     * SDK exceptions are printed and reported as not loaded, so callers only ever get a boolean.
     */
    public static boolean isAdLoaded(String placement) {
        try {
            return DramenixAdSDK.getInstance().isLoaded(placement);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when the installed version code is at or below the stored "hwAdVersionCode": with 120
     * stored, version 118 gives true and 121 gives false. The default of 0 yields false for any
     * positive version code.
     */
    public static boolean isHwAdVersionCurrent() {
        int version = (int) PrefsUtils.getLong2(App.getInstance(), "hwAdVersionCode", 0);
        int current = AppUtils.getVersionCode(App.getInstance());
        return current <= version;
    }

    /**
     * Ads need a synced server clock and a valid first-open time, and then a cooldown measured
     * against server time. The cooldown is 3 days (259200000 ms) when isHuawei() is true,
     * otherwise 15 minutes (900000 ms). For example, a first open at X and a server time of X +
     * 600000 on the short cooldown gives false.
     */
    public static boolean isFrequencyAllowed() {
        if (ServerTimeSync.getInstance().getOffset() == null) {//时间同步出错，无法广告
            return false;
        }
        long firstTime = SettingsStore.getFirstOpenTime(App.getInstance());
        if (firstTime <= 0) {//首次打开时间无效，无法广告
            return false;
        }
        long serverTime = ServerTimeSync.getInstance().getServerTime();
        long disableTime = App.getInstance().isHuawei() ? 3 * 86400 * 1000 : 15 * 60 * 1000;
        return serverTime - firstTime >= disableTime;
    }

    /**
     * Same gate as reloadAd, but any ad already cached for the placement is kept.
     */
    public static void preloadIfAllowed(String placement) {
        if (!canShowAd(placement)) {
            return;
        }
        DramenixAdSDK.getInstance().preload(placement);
    }

    /**
     * A null container is a no-op. When an ad finishes loading, onAdLoaded calls showOrRequest
     * again with the same listener, so a late ad is placed into the container.
     */
    public static void showNativeAd(ViewGroup container, String placement) {
        if (container == null) {
            return;
        }
        if (!canShowAd(placement)) {
            return;
        }
        SafeAnalytics.onEventWithParams("e_ad_native", "action", "try_show");
        DramenixAdSDK.getInstance().showOrRequest(placement, container, new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                DramenixAdSDK.getInstance().showOrRequest(placement, container, this);
            }

            @Override
            public void onAdShow() {
                super.onAdShow();
                SafeAnalytics.onEventWithParams("e_ad_native", "action", "show");
            }
        });
    }

    /**
     * Returns the SDK's show-or-request result, or false when gated. VIP users get through for
     * "rewardVideo" because of canShowAd's exception.
     */
    public static boolean showRewardAd(Activity activity, String placement, SimpleAdListener listener) {
        if (!canShowAd(placement)) {
            return false;
        }
        SafeAnalytics.onEventWithParams("e_ad_reward", "action", "try_show");
        return DramenixAdSDK.getInstance().showOrRequest(placement, activity, new SimpleAdListenerProxy(listener) {
            @Override
            public void onAdShow() {
                super.onAdShow();
                SafeAnalytics.onEventWithParams("e_ad_reward", "action", "show");
            }
        });
    }

    public static void showSplashAd(Activity activity, SimpleAdListener listener) {
        if (!canShowAd("splash")) {
            // When gated, the caller's listener hears onAdLoadFailed, so its failure path runs
            // instead of waiting for an ad.
            if (listener != null) {
                listener.onAdLoadFailed();
            }
            return;
        }
        SafeAnalytics.onEventWithParams("e_ad_splash", "action", "try_show");
        DramenixAdSDK.getInstance().showOrRequest("splash", activity, new SimpleAdListenerProxy(listener) {
            @Override
            public void onAdShow() {
                super.onAdShow();
                SafeAnalytics.onEventWithParams("e_ad_splash", "action", "show");
            }
        });
    }

}
