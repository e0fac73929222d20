/*
 * Adapter that AdPlatform.createFrom loads for the topon name. init starts ATSDK with the
 * configured app ID. createAbsAd maps a placement's ad type to one of four wrappers, each keyed by
 * the unit id.
 */
package com.dramenix.ads.platform.topon;

import android.app.Application;

import com.anythink.core.api.ATSDK;
import com.dramenix.ads.model.config.AdPlacement;
import com.dramenix.ads.model.config.AdPlatformParams;
import com.dramenix.ads.model.config.AdUnit;
import com.dramenix.ads.platform.common.AbsAd;
import com.dramenix.ads.platform.common.AbsSDKManager;
import com.dramenix.ads.platform.common.AdPlatform;

public class ToponPlatform implements AbsSDKManager {

    private Application mApp;

    @Override
    public void init(Application app, AdPlatformParams params) {
        mApp = app;
        // If the JSON lacks platformParams, params is null and this line throws; createFrom
        // catches the throwable, so the platform is skipped.
        ATSDK.init(app, params.getToponAppID(), "YOUR_TOPON_APP_KEY");
    }

    @Override
    public AbsAd createAbsAd(AdPlacement placement, AdUnit adUnit) {
        try {
            // The match is exact and case-sensitive. Other platforms, ad types outside the four
            // below, and a null ad type all end in a null result, and DramenixAdSDK drops those
            // units.
            if (getPlatform().equals(adUnit.getPlatform())) {
                switch (placement.getAdType()) {
                    case "interstitial":
                        return new TopInterstitialAd(adUnit.getId());
                    case "reward":
                        return new TopRewardVideoAd(adUnit.getId());
                    case "native":
                        return new TopNativeAd(adUnit.getId());
                    case "banner":
                        return new TopBannerAd(adUnit.getId());
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    @Override
    public String getPlatform() {
        return AdPlatform.PLATFORM_TOPON;
    }
}
