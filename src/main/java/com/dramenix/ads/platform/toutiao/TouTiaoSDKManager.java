package com.dramenix.ads.platform.toutiao;

import android.app.Application;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.dramenix.ads.model.AbsAd;
import com.dramenix.ads.model.AbsSDKManager;
import com.dramenix.ads.model.AdPlacement;
import com.dramenix.ads.model.AdPlatform;
import com.dramenix.ads.model.AdUnit;

public class TouTiaoSDKManager implements AbsSDKManager {
    private TTAdNative mTTAdNative;
    private Application mApp;

    @Override
    public void init(Application app, AdPlatform platform) {
        mApp = app;

        // The app id comes from the platform configuration; every other option is fixed here.
        TTAdSdk.init(app,
                new TTAdConfig.Builder()
                        .appId(platform.getAppID())
                        .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                        .appName("huye")
                        .titleBarTheme(1)
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                        .debug(false) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                        .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                        .supportMultiProcess(false) //是否支持多进程，true支持
                        .build());

        // Shared by every interstitial, reward, splash and native ad that this manager creates
        // afterwards.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(app);
    }

    @Override
    public AbsAd createAbsAd(AdPlacement placement, AdUnit unit) {
        // A unit belonging to another platform, or with a null platform, yields null.
        if (!getPlatform().equals(unit.getPlatform())) {
            return null;
        }
        // Unknown ad types also return null. banner receives the Application instead of the
        // TTAdNative, and native receives the platform and placement id for its layout lookup.
        switch (placement.getAdType()) {
            case "interstitial":
                return new TouTiaoInterstitial(mTTAdNative, unit.getId());
            case "reward":
                return new TouTiaoRewardVideo(mTTAdNative, unit.getId());
            case "banner":
                return new TouTiaoBanner(mApp, unit.getId());
            case "splash":
                return new TouTiaoSplash(mTTAdNative, unit.getId());
            case "native":
                return new TouTiaoNative(getPlatform(), placement.getPlacementId(), mTTAdNative, unit.getId());
            default:
                return null;
        }
    }

    @Override
    public String getPlatform() {
        // This one constant both filters units in createAbsAd and keys the native layout lookup.
        return "toutiao";
    }
}
