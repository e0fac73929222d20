/*
 * Wraps an interstitial as an AbsAd. doRequest starts a load and attaches callbacks that end the
 * request state and forward load, open and close events to the current listener. On close the
 * callbacks start the next load, so the placement has another interstitial loading after each
 * display.
 */
package com.dramenix.ads.platform.admob;

import android.app.Activity;
import android.app.Application;

import com.dramenix.ads.model.AbsAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitial extends AbsAd {

    private InterstitialAd mInteractionAd;

    public AdmobInterstitial(Application app, String id) {
        super(id);
        mInteractionAd = new InterstitialAd(app);
        mInteractionAd.setAdUnitId(id);
    }

    @Override
    public void doRequest() {
        if (isRequesting()) {
            return;
        }
        super.doRequest();
        mInteractionAd.loadAd(new AdRequest.Builder().build());
        // The callbacks are attached on each request, replacing the previous set.
        mInteractionAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                markRequestFinish();
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                markRequestFinish();
                if (mAdListener != null) {
                    mAdListener.onAdLoadFailed();
                }
            }

            @Override
            public void onAdOpened() {
                if (mAdListener != null) {
                    mAdListener.onAdShow();
                }
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // Starts loading the next interstitial as soon as this one is dismissed.
                doRequest();
                if (mAdListener != null) {
                    mAdListener.onAdClose();
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        // Readiness comes straight from the SDK, so no local flag is kept.
        return mInteractionAd.isLoaded();
    }

    @Override
    public void show(Activity activity) {
        if (isReady() && activity != null) {
            mInteractionAd.show();
        }
    }
}
