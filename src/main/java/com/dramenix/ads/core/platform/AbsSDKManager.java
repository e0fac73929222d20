/*
 * Names the supported ad platforms and loads one implementation by reflection, so only platforms
 * whose class is packaged can be created; subclasses build ads and handle start-up and the consent
 * form.
 */
package com.dramenix.ads.core.platform;

import android.app.Application;

import com.dramenix.ads.core.model.config.AdPlacement;
import com.dramenix.ads.core.model.config.AdUnit;
import com.dramenix.ads.core.util.AdLog;

public abstract class AbsSDKManager {
    public static final String PLATFORM_ADMOB = "admob";
    public static final String PLATFORM_GROMORE = "gromore";
    public static final String PLATFORM_MAX = "max";
    public static final String[] SUPPORT_PLATFORM = {PLATFORM_GROMORE, PLATFORM_ADMOB, PLATFORM_MAX};

    /**
     * Returns null instead of throwing. An unknown name leaves classPath null, and any failure to
     * find, cast or build the class with its no-arg constructor is caught and logged.
     */
    public static AbsSDKManager createFrom(String platform) {
        AbsSDKManager platformSDK = null;
        try {
            String classPath = null;
            switch (platform) {
                case PLATFORM_ADMOB:
                    classPath = "com.dramenix.ads.admob.AdmobPlatform";
                    break;
                case PLATFORM_GROMORE:
                    classPath = "com.dramenix.ads.gromore.GroMorePlatform";
                    break;
                case PLATFORM_MAX:
                    classPath = "com.dramenix.ads.max.MaxPlatform";
                    break;
            }
            Class clazz = Class.forName(classPath);
            platformSDK = (AbsSDKManager) clazz.newInstance();
        } catch (Throwable e) {
            AdLog.sysOut("广告平台初始化失败：" + platform + "," + e.getMessage());
            e.printStackTrace();
        }
        return platformSDK;
    }

    public abstract boolean init(Application app, Runnable onInit);

    public abstract AbsAd createAbsAd(AdPlacement placement, AdUnit adUnit);

    public abstract String getPlatform();

    /**
     * DramenixAdSDK uses onShow to record that the form was shown and onSkip to go on without
     * recording it.
     */
    public abstract void tryShowUMP(Runnable onShow, Runnable onSkip);
}
