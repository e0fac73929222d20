/*
 * Wraps a rewarded video as an AbsAd whose RewardedAd is created lazily from the Activity
 * registered on TooSimpleAdsManager. After each display the RewardedAd is dropped, the reward is
 * reported only if the user earned it, and a fresh one is built and loaded. The load callbacks
 * only end the requesting state; this class does not pass load success or failure to the listener.
 */
package com.dramenix.ads.platform.admob;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.dramenix.ads.TooSimpleAdsManager;
import com.dramenix.ads.model.AbsAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdmobRewardVideo extends AbsAd {

    private RewardedAd mRewardVideoAd;

    public AdmobRewardVideo(String id) {
        super(id);
    }

    @Override
    public void doRequest() {
        if (isRequesting()) {
            return;
        }
        // With no Activity registered, no ad is built and the call returns before entering the
        // requesting state, so a later call can try again.
        if (mRewardVideoAd == null) {
            Activity activity = TooSimpleAdsManager.getInstance().getActivity();
            if (activity == null) {
                return;
            }
            mRewardVideoAd = new RewardedAd(activity, getId());
        }
        super.doRequest();
        mRewardVideoAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                markRequestFinish();
            }

            @Override
            public void onRewardedAdFailedToLoad(int i) {
                markRequestFinish();
            }
        });
    }

    @Override
    public boolean isReady() {
        return mRewardVideoAd != null && mRewardVideoAd.isLoaded();
    }

    @Override
    public void show(Activity activity) {
        if (!isReady() || activity == null) {
            return;
        }
        // This callback object records, for one display, whether the reward was earned.
        mRewardVideoAd.show(activity, new RewardedAdCallback() {

            boolean isReward;

            @Override
            public void onRewardedAdOpened() {
            }

            @Override
            public void onRewardedAdFailedToShow(int i) {
            }

            @Override
            public void onRewardedAdClosed() {
                // Dropped so that the doRequest below builds a new RewardedAd rather than
                // reloading this one.
                mRewardVideoAd = null;
                // onReward fires only on close and only if onUserEarnedReward came first, so
                // closing early gives no reward.
                if (mAdListener != null && isReward) {
                    mAdListener.onReward();
                }
                isReward = false;
                doRequest();
            }

            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                isReward = true;
            }
        });

    }

    /**
     * Clearing the ad makes isReady false and makes the next doRequest build a new one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mRewardVideoAd = null;
    }
}
