/*
 * Preloads a rewarded video, shows it on request, and reports the reward only after the ad is
 * closed. doRequest() returns early while a load is already running; otherwise it resets the
 * loaded and rewarded flags. On a successful load it stores the ad and attaches the full-screen
 * callbacks before signalling onAdLoaded. show() passes a reward listener that only sets
 * isRewarded. The dismiss callback then reports onAdClose, followed by onReward if the flag was
 * set, and clears state, drops the listener and preloads the next ad.
 */
package com.dramenix.ads.admob;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.dramenix.ads.core.DramenixAdSDK;
import com.dramenix.ads.core.platform.AbsAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdmobRewardVideo extends AbsAd {

    private RewardedAd mRewardedAd;

    /**
     * Set by a successful load and checked together with mRewardedAd in isReady().
     */
    private boolean isLoaded;
    /**
     * Records that the user earned the reward during the current display; the dismiss callback
     * reads it and resets it.
     */
    private boolean isRewarded;

    public AdmobRewardVideo(String id) {
        super(id);
    }

    @Override
    public void doRequest() {
        if (isRequesting()) {
            return;
        }
        super.doRequest();
        isLoaded = false;
        // Resetting here keeps a reward from one display from carrying into the next.
        isRewarded = false;
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        RewardedAd.load(DramenixAdSDK.getInstance().getActivity(), adUnitId,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        // Ad successfully loaded.
                        mRewardedAd = rewardedAd;
                        mRewardedAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        if (mAdListener != null) {
                                            mAdListener.onAdClose();
                                        }
                                        // Close is always reported before reward: a user who
                                        // watched to the end gets onAdClose then onReward, and one
                                        // who left early gets only onAdClose.
                                        if (mAdListener != null && isRewarded) {
                                            mAdListener.onReward();
                                        }
                                        isRewarded = false;
                                        mRewardedAd = null;
                                        setAdListener(null);
                                        doRequest();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when ad fails to show.
                                        if (mAdListener != null) {
                                            mAdListener.onAdClose();
                                        }
                                        // A failed show reports only a close with no onReward,
                                        // then drops the listener and starts a fresh load.
                                        mRewardedAd = null;
                                        setAdListener(null);
                                        doRequest();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Set the ad reference to null so you don't show the ad a second time.
                                        mRewardedAd = null;
                                        if (mAdListener != null) {
                                            mAdListener.onAdShow();
                                        }
                                    }
                                });
                        isLoaded = true;
                        // The request is marked finished before the listener hears of the load, so
                        // the listener may call show() at once.
                        markRequestFinish();
                        if (mAdListener != null) {
                            mAdListener.onAdLoaded();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // isLoaded is reset before the listener is told, so isReady() is already
                        // false when onAdLoadFailed runs, even though the reference is cleared
                        // afterwards.
                        isLoaded = false;
                        markRequestFinish();
                        if (mAdListener != null) {
                            mAdListener.onAdLoadFailed();
                        }
                        mRewardedAd = null;
                    }
                });
    }

    @Override
    public boolean isReady() {
        // The null check blocks a second show, because the reference is cleared on display while
        // isLoaded stays true.
        return mRewardedAd != null && isLoaded;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRewardedAd = null;
    }

    @Override
    public void show(Activity activity) {
        if (!isReady() || activity == null) {
            return;
        }
        mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                // This only sets the flag; the reward is reported when the ad is dismissed, not
                // here.
                isRewarded = true;
            }
        });
    }
}
