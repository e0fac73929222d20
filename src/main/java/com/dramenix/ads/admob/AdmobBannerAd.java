/*
 * Shows a fixed-size banner that is loaded on demand into the activity's view with id adParent.
 * All loading happens in show(): it replaces any earlier banner view and starts a request, and
 * only when that request succeeds does it swap the parent's children for the banner. Load failure,
 * impression and click are passed on to the shared mAdListener. onDestroy empties the parent and
 * destroys the view, so a later show() starts fresh.
 */
package com.dramenix.ads.admob;

import android.app.Activity;
import android.view.ViewGroup;

import com.dramenix.ads.core.platform.AbsAd;
import com.dramenix.dragonmap.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

public class AdmobBannerAd extends AbsAd {

    private ViewGroup mViewParent;
    private AdManagerAdView mBannerView;

    public AdmobBannerAd(String id) {
        super(id);
    }

    /**
     * Nothing is preloaded because every request is made inside show(), so this stays empty.
     */
    @Override
    public void doRequest() {
    }

    /**
     * Since nothing is preloaded, the ad is always reported ready and the caller goes straight to
     * show().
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
    public void show(Activity activity) {
        mViewParent = activity.findViewById(R.id.adParent);
        if (mViewParent == null) {
            return;
        }
        // Destroying the previous view before replacing it keeps repeated show() calls from
        // leaving older banners alive.
        if (mBannerView != null) {
            mBannerView.destroy();
        }
        mBannerView = new AdManagerAdView(activity.getApplication());
        mBannerView.setAdUnitId(adUnitId);
        mBannerView.setAdSizes(AdSize.BANNER);
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        mBannerView.loadAd(adRequest);
        mBannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // onDestroy may run while a load is still pending; it nulls the parent, so this
                // late callback attaches nothing.
                if (mViewParent == null) {
                    return;
                }
                // Clearing the parent first means it holds only the newly loaded banner.
                mViewParent.removeAllViews();
                mViewParent.addView(mBannerView);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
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
