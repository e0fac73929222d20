/*
 * Pairs a platform name with its app id from the config and loads that platform's SDK manager by
 * reflection. createFrom copies the matching appID, and init instantiates and starts the manager.
 * createAbsAd delegates to the manager and returns null if init never succeeded.
 */
package com.dramenix.ads.model;

import android.app.Application;

public class AdPlatform {

    public static final String PLATFORM_ADMOB = "admob";
    public static final String PLATFORM_TOUTIAO = "toutiao";
    public static final String[] SUPPORT_PLATFORM = new String[]{
            PLATFORM_TOUTIAO,
            PLATFORM_ADMOB,
    };

    private String platform;
    private String appID;

    private AbsSDKManager mSDKManager;

    public boolean init(Application app) {
        try {
            // An unlisted platform gives a null class name, and a missing class or a failed start
            // throws; all of these are caught and return false.
            AbsSDKManager sdkManager = (AbsSDKManager) Class.forName(getClassName()).newInstance();
            if (sdkManager != null) {
                sdkManager.init(app, this);
                mSDKManager = sdkManager;
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    public AbsAd createAbsAd(AdPlacement ap, AdUnit ad) {
        if (mSDKManager != null) {
            return mSDKManager.createAbsAd(ap, ad);
        }
        return null;
    }

    public static AdPlatform createFrom(String platform, AdConfig adConfig) {
        AdPlatform ap = new AdPlatform();
        ap.platform = platform;
        // If several entries name the same platform, the last one's appID wins; with no match,
        // appID stays null.
        for (AdPlatform p : adConfig.getPlatformCfg()) {
            if (platform.equals(p.platform)) {
                ap.appID = p.appID;
            }
        }
        return ap;
    }

    public String getAppID() {
        return appID;
    }

    /**
     * Maps a platform name to its manager class name; returns null for names not listed.
     */
    private String getClassName() {
        switch (platform) {
            case PLATFORM_TOUTIAO:
                return "com.dramenix.ads.platform.toutiao.TouTiaoSDKManager";
            case PLATFORM_ADMOB:
                return "com.dramenix.ads.platform.admob.AdMobSDKManager";
            default:
        }
        return null;
    }
}
