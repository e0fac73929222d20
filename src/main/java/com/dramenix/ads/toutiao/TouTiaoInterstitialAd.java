/*
 * Full-screen video ad used as an interstitial with a load-then-show cycle. doRequest starts a
 * load unless one is pending. onFullScreenVideoAdLoad stores the ad, and only
 * onFullScreenVideoCached marks it loaded and notifies the listener, so isReady needs both steps.
 * show registers this object for interaction events, displays the ad and drops its reference.
 * onAdClose forwards the close, detaches and resets listeners and immediately calls doRequest to
 * preload the next ad.
 */
package com.dramenix.ads.toutiao;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.dramenix.ads.core.DramenixAdSDK;
import com.dramenix.ads.core.model.listener.SimpleAdListener;
import com.dramenix.ads.core.platform.AbsAd;

/***
 * 插屏广告，整个界面覆盖
 * 必须显式调用show方法方能展示广告
 *
 */
public class TouTiaoInterstitialAd extends AbsAd implements TTAdNative.FullScreenVideoAdListener, TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

    private TTFullScreenVideoAd mInterstitialAd;
    private boolean isLoaded;

    public TouTiaoInterstitialAd(String id) {
        super(id);
    }

    @Override
    public boolean isReady() {
        // Needs both the stored ad and the cached flag, and after show nulls the reference this
        // stays false until the next load completes.
        return mInterstitialAd != null && isLoaded;
    }

    @Override
    public void doRequest() {
        // isRequesting from the base class keeps a second load from starting while one is in
        // flight.
        if (isRequesting()) {
            return;
        }
        super.doRequest();
        // The flag is cleared first, so isReady reports false for the whole request.
        isLoaded = false;
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(DramenixAdSDK.getInstance().getApplication());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(1)
                .build();
        mTTAdNative.loadFullScreenVideoAd(adSlot, this);
    }

    @Override
    public void onError(int code, final String message) {
        // Finishing the request here lets a later doRequest run again after a failure.
        isLoaded = false;
        markRequestFinish();
        if (mAdListener != null) {
            mAdListener.onAdLoadFailed();
        }
    }

    @Override
    public void onFullScreenVideoAdLoad(final TTFullScreenVideoAd ad) {
        // Only stores the ad, and isLoaded stays false until onFullScreenVideoCached, so
        // onAdLoaded fires after caching rather than here.
        this.mInterstitialAd = ad;
    }

    @Override
    public void onFullScreenVideoCached() {
        isLoaded = true;
        markRequestFinish();
        if (mAdListener != null) {
            mAdListener.onAdLoaded();
        }
    }

    @Override
    public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
    }

    @Override
    public void onAdVideoBarClick() {
        if (mAdListener != null) {
            mAdListener.onAdClicked();
        }
    }

    @Override
    public void onAdShow() {
        if (mAdListener != null) {
            mAdListener.onAdShow();
        }
    }

    @Override
    public void onAdClose() {
        if (mAdListener != null) {
            mAdListener.onAdClose();
        }
        if (mInterstitialAd != null) {
            mInterstitialAd.setFullScreenVideoAdInteractionListener(null);
        }
        mInterstitialAd = null;
        // The listener is reset before the automatic reload starts in doRequest.
        setAdListener(null);
        doRequest();
    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onSkippedVideo() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInterstitialAd != null) {
            mInterstitialAd.setFullScreenVideoAdInteractionListener(null);
        }
        mInterstitialAd = null;
    }

    @Override
    public void show(Activity mContext) {
        // Calls with no cached ad or a null activity are ignored.
        if (!isReady() || mContext == null) {
            return;
        }
        mInterstitialAd.setFullScreenVideoAdInteractionListener(this);
        //在获取到广告后展示
        mInterstitialAd.showFullScreenVideoAd(mContext, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
        // Dropping the reference after showing keeps the same ad from being shown twice, while
        // close and click events still arrive through this object as listener.
        mInterstitialAd = null;
    }
}
