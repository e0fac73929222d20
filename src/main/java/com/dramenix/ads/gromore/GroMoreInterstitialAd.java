/*
 * Wraps one full-screen video ad from TTAdSdk behind AbsAd. doRequest starts a load with this
 * object as listener, and onFullScreenVideoCached stores the ad and reports it loaded. show
 * attaches this object as the interaction listener and displays the ad. onAdClose reports the
 * close, destroys the spent ad and at once requests the next one, so the wrapper keeps itself
 * stocked. The cached ad field is the only readiness state, and every event reaches mAdListener
 * only when one is set.
 */
package com.dramenix.ads.gromore;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.dramenix.ads.core.DramenixAdSDK;
import com.dramenix.ads.core.platform.AbsAd;

public class GroMoreInterstitialAd extends AbsAd implements TTAdNative.FullScreenVideoAdListener, TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

    private TTFullScreenVideoAd mInterstitialFullAd;

    public GroMoreInterstitialAd(String id) {
        super(id);
    }

    @Override
    public void doRequest() {
        super.doRequest();
        // The ad native is built from the activity held by DramenixAdSDK at request time. The slot
        // asks for a single ad with orientation value 1, unmuted at half volume, with bid
        // notification on. Results come back through this class's FullScreenVideoAdListener
        // methods.
        TTAdSdk.getAdManager()
                .createAdNative(DramenixAdSDK.getInstance().getActivity())
                .loadFullScreenVideoAd(new AdSlot.Builder()
                        // 广告位id
                        .setCodeId(adUnitId)
                        // 请求广告数量
                        .setAdCount(1)
                        .setOrientation(1)
                        .setMediationAdSlot(new MediationAdSlot.Builder()
                                .setMuted(false)
                                .setVolume(0.5f)
                                .setBidNotify(true)
                                .build())
                        .build(),

                this);
    }

    @Override
    public boolean isReady() {
        return mInterstitialFullAd != null;
    }

    @Override
    public void show(Activity activity) {
        // Showing needs both a cached ad and an activity; if either is missing, a show error is
        // reported instead of anything being thrown.
        if (isReady() && activity != null) {
            // The listener is attached on every show so that close, click and show events for this
            // ad reach this object.
            mInterstitialFullAd.setFullScreenVideoAdInteractionListener(this);
            mInterstitialFullAd.showFullScreenVideoAd(activity);
        } else {
            if (mAdListener != null) {
                mAdListener.onAdShowError();
            }
        }
    }

    @Override
    public void onAdClose() {
        //广告关闭回调
        if (mAdListener != null) {
            mAdListener.onAdClose();
        }
        // Order matters here: destroying first nulls the spent ad, so isReady() is false and
        // show() cannot replay it while the next load started by doRequest is pending.
        onDestroy();
        doRequest();
    }

    @Override
    public void onAdVideoBarClick() {
        //广告的下载bar点击回调
        if (mAdListener != null) {
            mAdListener.onAdClicked();
        }
    }

    @Override
    public void onAdShow() {
        //广告展示回调
        if (mAdListener != null) {
            mAdListener.onAdShow();
        }
    }

    @Override
    public void onSkippedVideo() {

    }


    @Override
    public void onVideoComplete() {

    }

    /**
     * Nothing is stored on load; the ad is kept only once its media is cached in the overload
     * below, so isReady() means the ad is playable.
     */
    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {

    }


    @Override
    public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
        // The request is marked finished before the ad is stored and the listener told it is
        // loaded.
        markRequestFinish();
        mInterstitialFullAd = ad;
        //已经缓存完毕
        if (mAdListener != null) {
            mAdListener.onAdLoaded();
        }
    }

    @Override
    public void onFullScreenVideoCached() {

    }

    @Override
    public void onError(int code, String message) {
        // A failed load stores nothing new and only ends the request and forwards the failure.
        markRequestFinish();
        if (mAdListener != null) {
            mAdListener.onAdLoadFailed();
        }
    }

    /**
     * Destroy errors are only printed, so teardown cannot throw into the close path. The field is
     * cleared afterwards, so isReady() returns false until a new ad is cached.
     */
    private void clearPreAd() {
        try {
            if (mInterstitialFullAd != null && mInterstitialFullAd.getMediationManager() != null) {
                mInterstitialFullAd.getMediationManager().destroy();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mInterstitialFullAd = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearPreAd();
    }
}
