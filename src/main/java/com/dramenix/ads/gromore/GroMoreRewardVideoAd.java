/*
 * Wraps one rewarded video ad from TTAdSdk behind AbsAd, following the same load, show, close and
 * reload cycle as the interstitial wrapper. Shared state is the cached ad and the isReward flag.
 * onRewardArrived sets the flag while the video plays, and onAdClose consumes it: it reports the
 * close, then the reward if it was valid, resets the flag, destroys the ad and requests the next
 * one.
 */
package com.dramenix.ads.gromore;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.dramenix.ads.core.DramenixAdSDK;
import com.dramenix.ads.core.platform.AbsAd;

public class GroMoreRewardVideoAd extends AbsAd implements TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener {

    private TTRewardVideoAd mTTRewardVideoAd;

    /**
     * Set by onRewardArrived and read only in onAdClose. It is reset on every close so a reward
     * cannot carry over to the next ad.
     */
    private boolean isReward;

    public GroMoreRewardVideoAd(String id) {
        super(id);
    }

    @Override
    public void doRequest() {
        super.doRequest();
        // The slot sets orientation value 1 and attaches a network-keyed custom data string
        // through the mediation slot. Results come back through this class's RewardVideoAdListener
        // methods.
        TTAdSdk.getAdManager()
                .createAdNative(DramenixAdSDK.getInstance().getActivity())
                .loadRewardVideoAd(
                        new AdSlot.Builder()
                                .setCodeId(adUnitId)
                                .setOrientation(1)
                                .setMediationAdSlot(new MediationAdSlot.Builder()
                                        .setExtraObject("pangle", "pangleRewardCustomData")
                                        .build())
                                .build(),
                        this);

    }

    @Override
    public boolean isReady() {
        return mTTRewardVideoAd != null;
    }

    @Override
    public void show(Activity activity) {
        // Both a cached ad and an activity are required; otherwise a show error is reported.
        if (isReady() && activity != null) {
            mTTRewardVideoAd.setRewardAdInteractionListener(this);
            mTTRewardVideoAd.showRewardVideoAd(activity);
        } else {
            if (mAdListener != null) {
                mAdListener.onAdShowError();
            }
        }
    }

    @Override
    public void onAdClose() {
        if (mAdListener != null) {
            mAdListener.onAdClose();
            // The reward is reported after the close and only when a listener is set. The flag is
            // still cleared below either way.
            if (isReward) {
                mAdListener.onReward();
            }
        }
        isReward = false;
        // Destroying before requesting nulls the used ad, so it cannot be shown again while the
        // next load is pending.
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

    /**
     * Left empty; the reward is tracked only through onRewardArrived.
     */
    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {

    }


    @Override
    public void onSkippedVideo() {

    }

    @Override
    public void onVideoComplete() {

    }

    /**
     * A playback error is reported as a show error, but the cached ad is kept.
     */
    @Override
    public void onVideoError() {
        if (mAdListener != null) {
            mAdListener.onAdShowError();
        }
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {

    }


    @Override
    public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
        // The ad is stored before the request is marked finished and the listener is told the ad
        // is loaded.
        mTTRewardVideoAd = ttRewardVideoAd;
        markRequestFinish();
        //已经缓存完毕
        if (mAdListener != null) {
            mAdListener.onAdLoaded();
        }
    }

    @Override
    public void onRewardVideoCached() {

    }

    @Override
    public void onError(int code, String message) {
        markRequestFinish();
        if (mAdListener != null) {
            mAdListener.onAdLoadFailed();
        }
    }

    @Override
    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
        // Each call overwrites the flag, so the last value before close decides whether onReward
        // fires.
        isReward = isRewardValid;
    }

    /**
     * The field is cleared, so isReady() stays false until the next ad is cached.
     */
    private void clearPreAd() {
        try {
            if (mTTRewardVideoAd != null && mTTRewardVideoAd.getMediationManager() != null) {
                mTTRewardVideoAd.getMediationManager().destroy();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mTTRewardVideoAd = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearPreAd();
    }
}
