/*
 * Interstitial ad wrapping ATInterstitial, which is built lazily on the first request with the
 * activity from DramenixAdSDK.getActivity. markRequestFinish runs on both load success and load
 * failure, and isReady defers to the SDK object's own readiness. On close, the ad drops its
 * listener and starts loading the next ad.
 */
package com.dramenix.ads.platform.topon;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.dramenix.ads.DramenixAdSDK;
import com.dramenix.ads.platform.common.AbsAd;

public class TopInterstitialAd extends AbsAd implements ATInterstitialListener {

    private ATInterstitial mInterstitialAd;

    public TopInterstitialAd(String id) {
        super(id);
    }

    @Override
    public void doRequest() {
        // Repeated lookups from DramenixAdSDK do not restart a load that is already in progress.
        if (isRequesting()) return;
        super.doRequest();
        if (mInterstitialAd == null) {
            // getActivity returns null if setActivity was never called or the activity was
            // collected, so setActivity should run before the first request.
            mInterstitialAd = new ATInterstitial(DramenixAdSDK.getInstance().getActivity(), id);
            mInterstitialAd.setAdListener(this);
        }
        mInterstitialAd.load();
    }

    @Override
    public boolean isReady() {
        return mInterstitialAd != null && mInterstitialAd.isAdReady();
    }

    @Override
    public void show(Activity activity) {
        if (isReady() && activity != null) {
            mInterstitialAd.show(activity);
        }
    }

    @Override
    public void onInterstitialAdLoaded() {
        // Runs on both load and failure, so a later lookup can request again.
        markRequestFinish();
        if (mAdListener != null) {
            mAdListener.onAdLoaded();
        }
    }

    @Override
    public void onInterstitialAdLoadFail(AdError adError) {
        markRequestFinish();
        if (mAdListener != null) {
            mAdListener.onAdLoadFailed();
        }
    }

    @Override
    public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
        if (mAdListener != null) {
            mAdListener.onAdClicked();
        }
    }

    @Override
    public void onInterstitialAdShow(ATAdInfo atAdInfo) {
        if (mAdListener != null) {
            mAdListener.onAdShow();
        }
    }

    @Override
    public void onInterstitialAdClose(ATAdInfo atAdInfo) {
        if (mAdListener != null) {
            mAdListener.onAdClose();
        }
        // The listener is dropped before reloading, so events from the next ad do not reach the
        // caller that just closed this one; a later showOrRequest attaches a new listener.
        setAdListener(null);
        doRequest();
    }

    @Override
    public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {

    }

    @Override
    public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {

    }

    @Override
    public void onInterstitialAdVideoError(AdError adError) {

    }

    @Override
    public void onDestroy() {
        // The next doRequest creates a new SDK object.
        super.onDestroy();
        mInterstitialAd = null;
    }
}
