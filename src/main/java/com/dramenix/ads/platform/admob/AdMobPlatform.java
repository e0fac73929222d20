/*
 * Adapter registered under the admob name. AdPlatform.createFrom builds it by reflection and calls
 * init, which only keeps the Application.
 */
package com.dramenix.ads.platform.admob;

import android.app.Application;

import com.dramenix.ads.model.config.AdPlacement;
import com.dramenix.ads.model.config.AdPlatformParams;
import com.dramenix.ads.model.config.AdUnit;
import com.dramenix.ads.platform.common.AbsAd;
import com.dramenix.ads.platform.common.AbsSDKManager;
import com.dramenix.ads.platform.common.AdPlatform;

public class AdMobPlatform implements AbsSDKManager {

    private Application mApp;

    @Override
    public void init(Application app, AdPlatformParams params) {
        mApp = app;
    }

    @Override
    public AbsAd createAbsAd(AdPlacement placement, AdUnit adUnit) {
        try {
            // A unit matches this adapter only when its platform string equals getPlatform. The
            // method returns null otherwise, and DramenixAdSDK then skips the unit.
            if (getPlatform().equals(adUnit.getPlatform())) {
                switch (placement.getAdType()) {
                    case "interstitial":

                        break;
                    case "reward":

                        break;
                }
            }
        } catch (Throwable throwable) {
            // Any throwable is printed and swallowed, and the method still returns null.
            throwable.printStackTrace();
        }
        return null;
    }

    @Override
    public String getPlatform() {
        return AdPlatform.PLATFORM_ADMOB;
    }
}
