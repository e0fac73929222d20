/*
 * Serves the native placement type with a medium rectangle AdView, shown inside a ViewGroup the
 * caller passes in. Loading, readiness and teardown follow the same flag-based pattern as the
 * banner. show empties the target and adds the view at full width and 250 dp high.
 */
package com.dramenix.ads.platform.admob;

import android.app.Application;
import android.view.ViewGroup;

import com.dramenix.ads.model.AbsAd;
import com.dramenix.ads.util.AdUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdmobNative extends AbsAd {

    private AdView mBannerAd;
    /**
     * Set only by the SDK load callbacks and cleared by onDestroy; isReady reads it.
     */
    private boolean isLoaded;

    public AdmobNative(Application app, String id) {
        super(id);
        mBannerAd = new AdView(app);
        mBannerAd.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mBannerAd.setAdUnitId(id);
        mBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                isLoaded = true;
                // Ends the requesting state so the next doRequest is not skipped.
                markRequestFinish();
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                isLoaded = false;
                markRequestFinish();
                if (mAdListener != null) {
                    mAdListener.onAdLoadFailed();
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void doRequest() {
        // Ignores calls while a load is in flight.
        if (isRequesting()) {
            return;
        }
        super.doRequest();
        mBannerAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public boolean isReady() {
        return mBannerAd != null && isLoaded;
    }

    @Override
    public void show(ViewGroup viewGroup) {
        // Does nothing until the ad has loaded or if no container is given.
        if (isReady() && viewGroup != null) {
            // Detaches the view from its old parent first, then empties the target so that only
            // this ad remains in it.
            detch();
            viewGroup.removeAllViews();
            viewGroup.addView(mBannerAd, new ViewGroup.LayoutParams(-1, AdUtil.dip2px(viewGroup.getContext(), 250.0F)));
        }
    }

    /**
     * Empties whichever container currently holds the view.
     */
    private void detch() {
        ViewGroup parent = (ViewGroup) mBannerAd.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
    }

    /**
     * After this, isReady stays false until a new load completes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBannerAd != null) {
            detch();
            isLoaded = false;
        }
    }
}
