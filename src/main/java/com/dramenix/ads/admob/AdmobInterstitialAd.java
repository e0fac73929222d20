/*
 * Preloads a full-screen interstitial, shows it on request, and starts a new load after each
 * display ends. doRequest() uses the base class's requesting flag to block overlapping loads. On
 * success the load callback stores the ad, attaches the content callbacks and reports onAdLoaded;
 * on failure it clears state and reports the failure. Both paths call markRequestFinish so that
 * the next doRequest can go through. show() works only while isReady() holds, and after a
 * dismissal or a failed show the listener is dropped and a fresh load begins.
 */
package com.dramenix.ads.admob;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.dramenix.ads.core.DramenixAdSDK;
import com.dramenix.ads.core.platform.AbsAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

public class AdmobInterstitialAd extends AbsAd {

    /**
     * Set only by a successful load, and cleared once the ad is shown, fails to show, is
     * dismissed, or this object is destroyed.
     */
    private AdManagerInterstitialAd mAdManagerInterstitialAd;
    /**
     * Paired with the ad reference in isReady(), and reset at the start of each request.
     */
    private boolean isLoaded;

    public AdmobInterstitialAd(String id) {
        super(id);
    }

    @Override
    public void doRequest() {
        // A second call made while a load is in flight returns here, so only one load callback
        // chain exists at a time.
        if (isRequesting()) {
            return;
        }
        super.doRequest();
        // Cleared before the load begins, so isReady() stays false until the new ad arrives.
        isLoaded = false;
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        // Loads against the activity held by DramenixAdSDK, not the one later passed to show().
        AdManagerInterstitialAd.load(DramenixAdSDK.getInstance().getActivity(), adUnitId, adRequest,
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                        // The mAdManagerInterstitialAd reference will be null until
                        // an ad is loaded.
                        mAdManagerInterstitialAd = interstitialAd;
                        mAdManagerInterstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        if (mAdListener != null) {
                                            mAdListener.onAdClose();
                                        }
                                        // The reference is cleared and the caller's listener
                                        // dropped before the reload, so the result of the next
                                        // load is not reported to whoever asked for this display.
                                        mAdManagerInterstitialAd = null;
                                        setAdListener(null);
                                        doRequest();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        if (mAdListener != null) {
                                            // A failed show is reported as a close, so the caller
                                            // resumes as if the ad had been dismissed, and a new
                                            // load starts the same way.
                                            mAdListener.onAdClose();
                                        }
                                        mAdManagerInterstitialAd = null;
                                        setAdListener(null);
                                        doRequest();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        mAdManagerInterstitialAd = null;
                                        if (mAdListener != null) {
                                            mAdListener.onAdShow();
                                        }
                                    }
                                });
                        // isLoaded is set only after the content callback is attached, so a show()
                        // called from the listener below finds the ad ready and fully wired.
                        isLoaded = true;
                        // Finishing the request before notifying lets a listener call show() or
                        // doRequest() straight from onAdLoaded.
                        markRequestFinish();
                        if (mAdListener != null) {
                            mAdListener.onAdLoaded();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // No retry happens on failure; another load waits for the next doRequest()
                        // call.
                        mAdManagerInterstitialAd = null;
                        isLoaded = false;
                        markRequestFinish();
                        if (mAdListener != null) {
                            mAdListener.onAdLoadFailed();
                        }
                    }
                });
    }

    @Override
    public boolean isReady() {
        // Both must hold: after a display the reference is null while isLoaded may still be true,
        // so the reference check is what blocks a second show.
        return mAdManagerInterstitialAd != null && isLoaded;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdManagerInterstitialAd = null;
    }

    @Override
    public void show(Activity activity) {
        // With no ready ad or no activity, show() returns without calling any listener method.
        if (!isReady() || activity == null) {
            return;
        }
        mAdManagerInterstitialAd.show(activity);
    }
}
