/*
 * Maps a platform name to an adapter class loaded by reflection, so a class that is absent from
 * the build yields null instead of an exception. createFrom instantiates and initializes the
 * adapter, then wraps it, and createAbsAd delegates unit creation to that adapter.
 * DramenixAdSDK.init calls createFrom once for each SUPPORT_PLATFORM entry and keeps only the
 * non-null results.
 */
package com.dramenix.ads.platform.common;

import android.app.Application;

import com.dramenix.ads.core.model.config.AdPlacement;
import com.dramenix.ads.core.model.config.AdPlatformParams;
import com.dramenix.ads.core.model.config.AdUnit;
import com.dramenix.ads.core.platform.AbsAd;

public class AdPlatform {
    public static final String PLATFORM_TOUTIAO = "toutiao";
    public static final String PLATFORM_ADMOB = "admob";
    public static final String PLATFORM_TOPON = "topon";
    /**
     * This order is the order in which DramenixAdSDK.init starts the platforms.
     */
    public static final String[] SUPPORT_PLATFORM = new String[]{
            PLATFORM_TOUTIAO,
            PLATFORM_ADMOB,
            PLATFORM_TOPON,
    };

    private String platform;
    private AbsSDKManager mSDKManager;

    public static AdPlatform createFrom(Application app, String platform, AdPlatformParams platformParams) {
        AdPlatform ret = null;
        try {
            // An unknown name leaves this null; Class.forName then throws, and the catch turns
            // that into a null result.
            String className = null;
            switch (platform) {
                case PLATFORM_TOUTIAO:
                    className = "com.dramenix.ads.platform.toutiao.TouTiaoPlatform";
                    break;
                case PLATFORM_ADMOB:
                    className = "com.dramenix.ads.platform.admob.AdMobPlatform";
                    break;
                case PLATFORM_TOPON:
                    className = "com.dramenix.ads.platform.topon.ToponPlatform";
                    break;
            }
            Class<?> clazz = Class.forName(className);
            // Needs a public no-arg constructor; a failure here is caught below.
            AbsSDKManager sdkManager = (AbsSDKManager) clazz.newInstance();
            if (sdkManager != null) {
                // init runs before the wrapper is built, so an exception thrown inside an
                // adapter's init also yields null and that platform is skipped.
                sdkManager.init(app, platformParams);
                ret = new AdPlatform();
                ret.platform = platform;
                ret.mSDKManager = sdkManager;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return ret;
    }

    public AbsAd createAbsAd(AdPlacement placement, AdUnit adUnit) {
        AbsAd adUnitAd = null;
        // Stays null when the adapter does not support the unit.
        if (mSDKManager != null) {
            adUnitAd = mSDKManager.createAbsAd(placement, adUnit);
        }
        return adUnitAd;
    }
}
