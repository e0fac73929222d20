/*
 * Connects the ByteDance ad SDK to the AbsSDKManager contract. init starts the SDK with the app id
 * from the params, and createAbsAd then builds a splash or reward-video wrapper for ad units
 * routed to "toutiao". The wrappers call TTAdSdk.getAdManager(), so init has to run first.
 */
package com.dramenix.ads.platform.toutiao;

import android.app.Application;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.dramenix.ads.model.config.AdPlacement;
import com.dramenix.ads.model.config.AdPlatformParams;
import com.dramenix.ads.model.config.AdUnit;
import com.dramenix.ads.platform.common.AbsAd;
import com.dramenix.ads.platform.common.AbsSDKManager;

public class TouTiaoPlatform implements AbsSDKManager {
    private Application mApp;

    @Override
    public void init(Application application, AdPlatformParams params) {
        this.mApp = application;

        // The SDK takes its whole configuration here: the app id comes from the params, and every
        // other builder value is fixed.
        TTAdSdk.init(application, new TTAdConfig.Builder()
                .appId(params.getToutiaoAppID())
                .useTextureView(false)
                .appName("huye")
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(false)//sdk debug日志开关，true：输出debug日志
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(false)
                .build());
    }

    @Override
    public AbsAd createAbsAd(AdPlacement adPlacement, AdUnit adUnit) {
        try {
            // Only units whose platform equals getPlatform() are built, and the placement type
            // picks the wrapper; any other type, such as "banner", falls through to null.
            if (getPlatform().equals(adUnit.getPlatform())) {
                switch (adPlacement.getAdType()) {
                    case "splash":
                        return new TouTiaoSplash(adUnit.getId());
                    case "reward":
                        return new TouTiaoRewardVideo(adUnit.getId());
                }
            }
        } catch (Throwable t) {
            // A failure while building is printed and swallowed, so callers get null instead of an
            // exception.
            t.printStackTrace();
        }

        return null;
    }

    @Override
    public String getPlatform() {
        return "toutiao";
    }
}
