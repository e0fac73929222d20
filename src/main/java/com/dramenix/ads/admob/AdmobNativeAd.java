/*
 * Loads a medium-rectangle ad view into a container that the caller passes to show(); nothing is
 * preloaded. Each show() destroys any earlier view, builds a new one on the container's
 * application context and requests an ad, and the container's children are replaced only when the
 * load succeeds. Failures are logged and, like impressions and clicks, passed on to mAdListener.
 * onDestroy empties the container and destroys the view.
 */
package com.dramenix.ads.admob;

import android.view.ViewGroup;

import com.dramenix.ads.core.platform.AbsAd;
import com.dramenix.ads.core.util.AdLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

public class AdmobNativeAd extends AbsAd {

    private AdManagerAdView mBannerView;
    private ViewGroup mViewParent;

    public AdmobNativeAd(String id) {
        super(id);
    }

    @Override
    public void doRequest() {
    }

    /**
     * Nothing is preloaded, so readiness is always reported and all the work happens in show().
     */
    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mViewParent != null) {
            mViewParent.removeAllViews();
            mViewParent = null;
        }
        if (mBannerView != null) {
            mBannerView.destroy();
            mBannerView = null;
        }
    }

    @Override
    public void show(ViewGroup viewParent) {
        // The container is stored before the null check, so a null argument also detaches the
        // current target, and any pending load then finds no parent and attaches nothing.
        mViewParent = viewParent;
        if (mViewParent == null) {
            return;
        }
        if (mBannerView != null) {
            mBannerView.destroy();
        }
        // Building the view on the application context ties it to the app rather than to the
        // activity hosting the container.
        mBannerView = new AdManagerAdView(mViewParent.getContext().getApplicationContext());
        mBannerView.setAdUnitId(adUnitId);
        mBannerView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        mBannerView.loadAd(adRequest);
        mBannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mViewParent == null) {
                    return;
                }
                mViewParent.removeAllViews();
                mViewParent.addView(mBannerView);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // The error details are printed before the listener is told.
                AdLog.sysOut(loadAdError.toString());
                if (mAdListener != null) {
                    mAdListener.onAdLoadFailed();
                }
            }

            @Override
            public void onAdImpression() {
                if (mAdListener != null) {
                    mAdListener.onAdShow();
                }
            }

            @Override
            public void onAdClicked() {
                if (mAdListener != null) {
                    mAdListener.onAdClicked();
                }
            }
        });
    }
}
