/*
 * Starts the Mobile Ads SDK and turns admob units into the AbsAd subclass that matches the
 * placement's ad type. The completion callback is empty, so init returns without waiting for
 * startup to finish.
 */
package com.dramenix.ads.platform.admob;

import android.app.Application;

import com.dramenix.ads.model.AbsAd;
import com.dramenix.ads.model.AbsSDKManager;
import com.dramenix.ads.model.AdPlacement;
import com.dramenix.ads.model.AdPlatform;
import com.dramenix.ads.model.AdUnit;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdMobSDKManager implements AbsSDKManager {

    private Application mApp;

    @Override
    public void init(Application app, AdPlatform platform) {
        mApp = app;
        MobileAds.initialize(app, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    @Override
    public AbsAd createAbsAd(AdPlacement ap, AdUnit ad) {
        // Returns null for units from another platform and for ad types other than the four
        // handled here, so the manager skips them.
        if (getPlatform().equals(ad.getPlatform())) {
            switch (ap.getAdType()) {
                case "interstitial":
                    return new AdmobInterstitial(mApp, ad.getId());
                case "reward":
                    // The reward video takes no Application; it builds its RewardedAd later from
                    // the Activity registered on the manager.
                    return new AdmobRewardVideo(ad.getId());
                case "banner":
                    return new AdmobBanner(mApp, ad.getId());
                case "native":
                    return new AdmobNative(mApp, ad.getId());
            }
        }
        return null;
    }

    @Override
    public String getPlatform() {
        return AdPlatform.PLATFORM_ADMOB;
    }
}
