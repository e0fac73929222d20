/*
 * Registers the "gromore" platform with the core SDK. createAbsAd turns a placement's ad type into
 * one of the four ad classes in this package, each built from the unit id. init configures TTAdSdk
 * with mediation turned on and a custom privacy controller, then starts it, and runs the caller's
 * callback once start succeeds.
 */
package com.dramenix.ads.gromore;

import android.app.Application;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.dramenix.ads.core.DramenixAdSDK;
import com.dramenix.ads.core.model.config.AdPlacement;
import com.dramenix.ads.core.model.config.AdUnit;
import com.dramenix.ads.core.platform.AbsAd;
import com.dramenix.ads.core.platform.AbsSDKManager;

public class GroMorePlatform extends AbsSDKManager {
    @Override
    public String getPlatform() {
        return "gromore";
    }

    @Override
    public AbsAd createAbsAd(AdPlacement placement, AdUnit mAdUnit) {
        try {
            // Only units whose platform string equals "gromore" are built. Other platforms,
            // unknown ad types and any Throwable thrown during construction all end in null, so
            // callers must handle null.
            if (getPlatform().equals(mAdUnit.getPlatform())) {
                String adType = placement.getAdType();
                if ("splash".equals(adType)) {
                    return new GroMoreSplashAd(mAdUnit.getId());
                } else if ("native".equals(adType)) {
                    // Native is the only type that receives the placement extras, because it reads
                    // padding and ratio from them.
                    return new GroMoreNativeAd(placement.getExtras(), mAdUnit.getId());
                } else if ("reward".equals(adType)) {
                    return new GroMoreRewardVideoAd(mAdUnit.getId());
                } else if ("interstitial".equals(adType)) {
                    return new GroMoreInterstitialAd(mAdUnit.getId());
                }
            }
        } catch (Throwable thx) {
            thx.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean init(Application application, final Runnable onSuccess) {
        // The controller supplies the OAID from DramenixAdSDK and refuses Android ID access. Every
        // other override just returns the default from super.
        TTAdSdk.init(
                application,
                new TTAdConfig.Builder()
                        .appId("YOUR_APP_ID")
                        .customController(new TTCustomController() {
                            @Override
                            public String getDevOaid() {
                                return DramenixAdSDK.getInstance().getOAID();
                            }

                            @Override
                            public boolean isCanUseWriteExternal() {
                                return super.isCanUseWriteExternal();//sdcard config
                            }

                            @Override
                            public String getAndroidId() {
                                return super.getAndroidId();
                            }

                            @Override
                            public String getMacAddress() {
                                return super.getMacAddress();
                            }

                            @Override
                            public boolean isCanUseAndroidId() {
                                // Returning false tells the SDK it may not read the Android ID
                                // itself.
                                return false;//android id config
                            }

                            @Override
                            public boolean isCanUseWifiState() {
                                return super.isCanUseWifiState();//wifi state config
                            }

                            @Override
                            public MediationPrivacyConfig getMediationPrivacyConfig() {
                                //Mediation privacy config
                                return new MediationPrivacyConfig() {
                                    @Override
                                    public boolean isLimitPersonalAds() {
                                        return super.isLimitPersonalAds();
                                    }

                                    @Override
                                    public boolean isProgrammaticRecommend() {
                                        return super.isProgrammaticRecommend();
                                    }
                                };
                            }
                        })
                        .useMediation(true).build());
        // start is called right after init. onSuccess runs only from the success callback, and
        // nothing is called on fail.
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                onSuccess.run();
            }

            @Override
            public void fail(int code, String msg) {

            }
        });
        // false is returned on every path, so a successful start is signalled only through
        // onSuccess.
        return false;
    }

    @Override
    public void tryShowUMP(Runnable onSuccess, Runnable onFailed) {

    }
}
