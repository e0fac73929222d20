/*
 * Registers the Mobile Ads SDK as the "admob" platform. init() starts the SDK and runs the given
 * callback once the SDK reports completion, and tryShowUMP always takes the skip path. createAbsAd
 * maps a placement's ad type to one of four ad classes. It returns null when the unit belongs to
 * another platform, when the type is not one of the four, or when building the ad throws, so
 * callers must handle a null ad.
 */
package com.dramenix.ads.admob;

import android.app.Application;

import androidx.annotation.NonNull;

import com.dramenix.ads.core.DramenixAdSDK;
import com.dramenix.ads.core.model.config.AdPlacement;
import com.dramenix.ads.core.model.config.AdUnit;
import com.dramenix.ads.core.platform.AbsAd;
import com.dramenix.ads.core.platform.AbsSDKManager;
import com.dramenix.ads.core.util.AdLog;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdmobPlatform extends AbsSDKManager {

    private Application mApp;

    @Override
    public String getPlatform() {
        return "admob";
    }

    @Override
    public boolean init(Application app, Runnable onInit) {
        mApp = app;
        // Initialisation completes asynchronously; the callback logs in debug builds and then
        // runs onInit.
        MobileAds.initialize(app, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                if (DramenixAdSDK.sIsDebug) {
                    AdLog.sysOut("admob 初始化完毕");
                }
                if (onInit != null) {
                    onInit.run();
                }
            }
        });
        // The return value only shows that initialisation was started; completion is signalled
        // through onInit.
        return true;
    }

    @Override
    public void tryShowUMP(Runnable onShow, Runnable onSkip) {
        // No consent form is asked for here, so the caller goes on without it.
        if (onSkip != null) {
            onSkip.run();
        }
    }

    @Override
    public AbsAd createAbsAd(AdPlacement rule, AdUnit adUnit) {
        AbsAd ad = null;
        try {
            // Units registered for any platform other than "admob" are skipped here and yield
            // null.
            if (getPlatform().equals(adUnit.getPlatform())) {
                String type = rule.getAdType();
                // A null ad type makes this switch throw, and the catch below turns that into a
                // null result.
                switch (type) {
                    case "reward":
                        ad = new AdmobRewardVideo(adUnit.getId());
                        break;
                    case "interstitial":
                        ad = new AdmobInterstitialAd(adUnit.getId());
                        break;
                    case "banner":
                        ad = new AdmobBannerAd(adUnit.getId());
                        break;
                    case "native":
                        ad = new AdmobNativeAd(adUnit.getId());
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            // Any failure is printed and swallowed, so the method still returns, with ad left
            // null.
            e.printStackTrace();
        }
        return ad;
    }
}
