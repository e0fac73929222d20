/*
 * Holds the process-wide ad state. init reads ad_config.json from assets, picks the first platform
 * whose class loads, and builds a list of ads for each placement id. Callers then ask for a
 * placement, and findCanShowAdBy either hands back a ready ad or starts requests. Platform start
 * waits until the consent (UMP) form has been shown once, which is recorded in SharedPreferences,
 * unless the caller forces it.
 */
package com.dramenix.ads.core;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.dramenix.ads.core.model.config.AdConfig;
import com.dramenix.ads.core.model.config.AdPlacement;
import com.dramenix.ads.core.model.config.AdUnit;
import com.dramenix.ads.core.model.listener.AdEventListener;
import com.dramenix.ads.core.model.listener.SimpleAdListener;
import com.dramenix.ads.core.model.listener.SimpleAdListenerProxy;
import com.dramenix.ads.core.platform.AbsAd;
import com.dramenix.ads.core.platform.AbsSDKManager;
import com.dramenix.ads.core.util.AdLog;
import com.dramenix.ads.core.util.AdUtil;
import com.dramenix.ads.core.util.SpUtil;
import com.google.gson.Gson;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DramenixAdSDK {
    private static final String KEY_IS_SHOWED_UMP = "KEY_IS_SHOWED_UMP";

    /**
     * Read by AdLog to decide whether debug messages are built, and overwritten on each init call.
     */
    public static boolean sIsDebug = false;
    private static DramenixAdSDK inst;
    /**
     * Maps each placement id to its ads in config order; a placement for which the platform
     * created no ad is left out.
     */
    private Map<String, List<AbsAd>> mAdList;
    private Application mApp;
    /**
     * A soft reference, so this singleton does not keep an Activity alive; getActivity returns
     * null once the reference is cleared.
     */
    private SoftReference<Activity> mSoftReference;
    private AbsSDKManager targetPlatform = null;
    private AdEventListener eventListener;
    private String oaID;
    private boolean isCalledInit = false;

    private DramenixAdSDK() {
        mAdList = new HashMap<>();
    }

    public static DramenixAdSDK getInstance() {
        if (inst == null) {
            synchronized (DramenixAdSDK.class) {
                if (inst == null) {
                    inst = new DramenixAdSDK();
                }
            }
        }
        return inst;
    }

    /**
     * Needs mApp set first. It throws if no supported platform class loads, which leaves
     * targetPlatform null so that a later init tries again.
     */
    private void initAdConfig() {
        String configJson = AdUtil.getContentByAssetsPath(mApp, "ad_config.json"); // 广告配置的路径固定
        Gson gson = new Gson();
        AdConfig adConfig = gson.fromJson(configJson, AdConfig.class);
        // find platform from support list
        for (String platformName : AbsSDKManager.SUPPORT_PLATFORM) {
            AbsSDKManager manager = AbsSDKManager.createFrom(platformName);
            if (manager != null) {
                targetPlatform = manager;
                break; // 如果有多种平台，先只初始化第一种
            }
        }
        if (targetPlatform == null) {
            throw new RuntimeException("未知的广告平台");
        }
        for (final AdPlacement placement : adConfig.getPlacements()) {
            List<AbsAd> currentList = new ArrayList<>();
            for (final AdUnit adUnit : placement.getIdList()) {
                AbsAd tempAd = targetPlatform.createAbsAd(placement, adUnit);
                if (tempAd != null) currentList.add(tempAd);
            }
            if (currentList.size() > 0) {
                mAdList.put(placement.getPlacementId(), currentList);
            }
        }
    }

    /**
     * Returns the first ready ad after giving it the caller's listener. If none is ready, it
     * starts a request on every idle ad, all sharing one proxy, and returns null. An unknown id
     * does nothing and returns null.
     */
    private AbsAd findCanShowAdBy(String placementId, SimpleAdListener listener) {
        List<AbsAd> placementAdList = mAdList.get(placementId);
        if (placementAdList != null) {
            for (AbsAd absAd : placementAdList) {
                if (absAd.isReady()) {
                    absAd.setAdListener(listener);
                    return absAd;
                }
            }
            // 只把第一次加载成功回调给外部
            SimpleAdListenerProxy proxy = new SimpleAdListenerProxy(listener) {
                int loadCount;
                @Override
                public void onAdLoaded() {
                    // With three ads loading, the first success reaches the caller; the next two
                    // only raise loadCount to 2 and 3.
                    if (loadCount == 0) super.onAdLoaded();
                    loadCount++;
                }
            };
            for (AbsAd absAd : placementAdList) {
                absAd.setAdListener(proxy);
                if (!absAd.isRequesting()) absAd.doRequest();
            }
        }
        return null;
    }

    /**
     * Detaches and destroys each ad but keeps it in mAdList, so later requests on this placement
     * reuse the same objects.
     */
    public void clearPlacement(String placementId) {
        List<AbsAd> placementAdList = mAdList.get(placementId);
        if (placementAdList != null && placementAdList.size() > 0) {
            for (AbsAd absAd : placementAdList) {
                absAd.setAdListener(null);
                absAd.onDestroy();
            }
        }
    }

    public Activity getActivity() {
        if (mSoftReference == null) return null;
        return mSoftReference.get();
    }

    public Application getApplication() {
        return mApp;
    }

    public AdEventListener getEventListener() {
        return eventListener;
    }

    public String getOAID() {
        return oaID;
    }

    /**
     * The config loads on the first call even when the platform start is skipped. The platform
     * starts only when forced or after UMP was shown, and at most once.
     */
    public void init(final Application app, boolean isDebug, boolean forceInit, final Runnable onInit) {
        mApp = app;
        sIsDebug = isDebug;
        if (targetPlatform == null) {
            initAdConfig();
        }
        if (forceInit || SpUtil.getParams(app, KEY_IS_SHOWED_UMP, false)) {
            if (isCalledInit) {
                AdLog.sysOut("已经初始化，跳过");
                return;
            }
            AdLog.sysOut("非首次启动，准备初始化");
            isCalledInit = true;
            // 强制初始化或已展示过UMP时才初始化
            targetPlatform.init(mApp, onInit);
        } else {
            AdLog.sysOut("首次启动，未展示UMP，跳过初始化");
        }
    }

    /**
     * The null listener replaces a ready ad's listener; when nothing is ready this also starts
     * requests, as preload does.
     */
    public boolean isLoaded(String placementId) {
        AbsAd canUseAd = findCanShowAdBy(placementId, null);
        return canUseAd != null;
    }

    public void preload(String placementId) {
        findCanShowAdBy(placementId, null);
    }

    public void setActivity(Activity activity) {
        mSoftReference = new SoftReference<>(activity);
    }

    public void setEventListener(AdEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setOAID(String oaID) {
        this.oaID = oaID;
    }

    /**
     * Keeps the given activity only if none is held. A false result means requests were started,
     * and the listener will hear of the first load.
     */
    public boolean showOrRequest(String placementId, Activity activity, SimpleAdListener listener) {
        if (getActivity() == null) setActivity(activity);
        AbsAd canUseAd = findCanShowAdBy(placementId, listener);
        if (canUseAd != null) {
            canUseAd.show(activity);
            return true;
        }
        return false;
    }

    /**
     * The flag is written only on the show callback, so a skipped form is offered again next time;
     * onResult runs in both cases.
     */
    public void tryShowUMP(final Runnable onResult) {
        if (SpUtil.getParams(mApp, KEY_IS_SHOWED_UMP, false)) {
            AdLog.sysOut("已经展示过UMP，不再展示");
            onResult.run();
        } else {
            if (targetPlatform != null) {
                AdLog.sysOut("准备展示UMP");
                targetPlatform.tryShowUMP(() -> {
                    SpUtil.putParams(mApp, KEY_IS_SHOWED_UMP, true);
                    onResult.run();
                }, () -> onResult.run());
            }
        }
    }

    public boolean showOrRequest(String placementId, ViewGroup group, SimpleAdListener listener) {
        AbsAd canUseAd = findCanShowAdBy(placementId, listener);
        if (canUseAd != null) {
            canUseAd.show(group);
            return true;
        }
        return false;
    }
}
