/*
 * Wraps one ByteDance reward-video unit as an AbsAd: doRequest starts a load, the SDK callbacks
 * mark it ready, show plays it once, and closing it reports the reward and loads the next ad.
 * Readiness needs both the ad object from onRewardVideoAdLoad and the cached signal from
 * onRewardVideoCached. onRewardVerify sets the reward flag during playback, and onAdClose reads
 * and resets it.
 */
package com.dramenix.ads.platform.toutiao;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dramenix.ads.DramenixAdSDK;
import com.dramenix.ads.platform.common.AbsAd;

public class TouTiaoRewardVideo extends AbsAd implements TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener {
    private TTAdNative mAdNative;
    private boolean isLoaded;
    private TTRewardVideoAd mRewardVideoAd;
    private AdSlot mAdSlot;
    private boolean isReward;

    public TouTiaoRewardVideo(String id) {
        super(id);
        // The slot is built once per instance and reused by every later load.
        mAdSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)   //奖励的数量
                .setExpressViewAcceptedSize(500, 500)
                .setUserID("")//用户id
                .setMediaExtra("")//附加参数
                .setOrientation(1)//期望视频的播放方向：竖屏
                .build();
    }

    @Override
    public boolean isReady() {
        return mRewardVideoAd != null && isLoaded;
    }

    @Override
    public void doRequest() {
        // A pending load blocks new ones until the cached or error callback calls
        // markRequestFinish.
        if (isRequesting()) return;
        super.doRequest();
        if (mAdNative == null) {
            // Created once and reused; DramenixAdSDK must hold an activity the first time this runs.
            mAdNative = TTAdSdk.getAdManager().createAdNative(DramenixAdSDK.getInstance().getActivity().getApplication());
        }
        mAdNative.loadRewardVideoAd(mAdSlot, this);
    }

    @Override
    public void show(Activity activity) {
        if (!isReady() || activity == null) return;

        mRewardVideoAd.setRewardAdInteractionListener(this);
        mRewardVideoAd.showRewardVideoAd(activity);
        // Clearing the ad and the loaded flag right after playback starts turns isReady false, so
        // the same ad can't be shown twice; the next load starts in onAdClose.
        mRewardVideoAd = null;
        isLoaded = false;
    }

    @Override
    public void onAdShow() {
        if (mAdListener != null) {
            mAdListener.onAdShow();
        }
    }

    @Override
    public void onAdVideoBarClick() {
        if (mAdListener != null) {
            mAdListener.onAdClicked();
        }
    }

    @Override
    public void onAdClose() {
        // Close is reported before the reward, and the reward is granted only when onRewardVerify
        // passed true during this playback. isReward is then reset so the next ad starts
        // unverified, and doRequest preloads the next ad.
        if (mAdListener != null) {
            mAdListener.onAdClose();
        }
        mRewardVideoAd = null;
        //仅在奖励校验通过时发放奖励
        if (mAdListener != null && isReward) {
            mAdListener.onReward();
        }
        isReward = false;
        doRequest();
    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onVideoError() {

    }

    //奖励校验回调
    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
        isReward = rewardVerify;
    }

    @Override
    public void onSkippedVideo() {

    }

    @Override
    public void onRewardVideoCached() {
        isLoaded = true;
        markRequestFinish();
        if (mAdListener != null) {
            mAdListener.onAdLoaded();
        }
    }

    @Override
    public void onError(int code, String message) {
        markRequestFinish();
        // An ad object from onRewardVideoAdLoad may still be held, but with isLoaded false isReady
        // stays false.
        isLoaded = false;
        if (mAdListener != null) {
            mAdListener.onAdLoadFailed();
        }
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {

        // Only the ad object is stored here; readiness waits for onRewardVideoCached.
        this.mRewardVideoAd = ad;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRewardVideoAd = null;
    }
}
