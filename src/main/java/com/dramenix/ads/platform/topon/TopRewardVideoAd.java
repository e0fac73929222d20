/*
 * Rewarded video ad wrapping ATRewardVideoAd, which is built lazily on the first request with the
 * activity from DramenixAdSDK.getActivity. Load results call markRequestFinish, and reward and
 * click events are forwarded. On close, the listener is dropped and a new load starts.
 */
package com.dramenix.ads.platform.topon;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.dramenix.ads.DramenixAdSDK;
import com.dramenix.ads.platform.common.AbsAd;

public class TopRewardVideoAd extends AbsAd implements ATRewardVideoListener {

    private ATRewardVideoAd mRewardVideoAd;

    public TopRewardVideoAd(String id) {
        super(id);
    }

    @Override
    public void doRequest() {
        // This method has no isRequesting check of its own; the lookup in DramenixAdSDK skips ads
        // that are already requesting before it calls this.
        super.doRequest();
        if (mRewardVideoAd == null) {
            mRewardVideoAd = new ATRewardVideoAd(DramenixAdSDK.getInstance().getActivity(), id);
            mRewardVideoAd.setAdListener(this);
        }
        mRewardVideoAd.load();
    }

    @Override
    public boolean isReady() {
        return mRewardVideoAd != null && mRewardVideoAd.isAdReady();
    }

    @Override
    public void show(Activity activity) {
        // Does nothing when no ad is loaded or the activity is null.
        if (isReady() && activity != null) {
            mRewardVideoAd.show(activity);
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        markRequestFinish();
        if (mAdListener != null) {
            mAdListener.onAdLoaded();
        }
    }

    @Override
    public void onRewardedVideoAdFailed(AdError adError) {
        markRequestFinish();
        if (mAdListener != null) {
            mAdListener.onAdLoadFailed();
        }
    }

    @Override
    public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {

    }

    @Override
    public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {

    }

    @Override
    public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {

    }

    @Override
    public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
        if (mAdListener != null) {
            mAdListener.onAdClose();
        }
        // Cleared before reloading, so the caller of this show gets no events from the next ad.
        setAdListener(null);
        doRequest();
    }

    @Override
    public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
        if (mAdListener != null) {
            mAdListener.onAdClicked();
        }
    }

    @Override
    public void onReward(ATAdInfo atAdInfo) {
        // Among these ad types, this is the only path that reaches SimpleAdListener.onReward.
        if (mAdListener != null) {
            mAdListener.onReward();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The next doRequest creates a fresh SDK object.
        mRewardVideoAd = null;
    }
}
