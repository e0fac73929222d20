/*
 * Wraps a standard banner AdView as an AbsAd shown in the host Activity. The constructor wires SDK
 * callbacks that set isLoaded, end the request and forward load results to the current listener.
 * doRequest starts one load at a time. show moves the view into the Activity's adParent container
 * at full width and 50 dp high.
 */
package com.dramenix.ads.platform.admob;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.dramenix.ads.R;
import com.dramenix.ads.model.AbsAd;
import com.dramenix.ads.util.AdUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdmobBanner extends AbsAd {

    private AdView mBannerAd;
    /**
     * Set only by the SDK load callbacks and cleared by onDestroy; isReady reads it.
     */
    private boolean isLoaded;

    public AdmobBanner(Application app, String id) {
        super(id);
        mBannerAd = new AdView(app);
        mBannerAd.setAdSize(AdSize.BANNER);
        mBannerAd.setAdUnitId(id);
        mBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                isLoaded = true;
                // Ends the requesting state so a later doRequest can load again.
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
        // Skips while a load is in flight, so repeated calls from the manager do not stack
        // requests.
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
    public void show(Activity activity) {
        if (isReady() && activity != null) {
            // Takes the view out of any earlier parent first, since a View can have only one
            // parent and addView throws otherwise.
            detch();
            ViewGroup adParent = (ViewGroup) activity.findViewById(R.id.adParent);
            // The Activity layout must contain a ViewGroup with id adParent; without it this
            // throws.
            if (adParent == null) {
                throw new RuntimeException("Activity\u4e2d\u5fc5\u987b\u5b58\u5728\u4e00\u4e2aid\u4e3aadParent\u7684ViewGroup\u624d\u80fd\u663e\u793aBanner\u5e7f\u544a");
            }
            adParent.removeAllViews();
            // -1 is MATCH_PARENT for the width; the 50 dp height is converted to pixels by
            // AdUtil.dip2px.
            adParent.addView(mBannerAd, new ViewGroup.LayoutParams(-1, AdUtil.dip2px(activity, 50.0F)));
        }
    }

    /**
     * Empties the whole current parent, not just this view.
     */
    private void detch() {
        ViewGroup parent = (ViewGroup) mBannerAd.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
    }

    /**
     * Detaches the view and marks it not loaded, so it must load again before it can show.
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
