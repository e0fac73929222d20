/*
 * Banner ad backed by ATBannerView. The view is created lazily on the first show and placed into
 * the view with id adParent in the given activity. isReady always returns true and doRequest does
 * nothing, so DramenixAdSDK picks this ad on the first lookup and loading happens only inside
 * show. Banner callbacks go to the current mAdListener when one is set.
 */
package com.dramenix.ads.platform.topon;

import android.app.Activity;
import android.view.ViewGroup;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.dramenix.ads.R;
import com.dramenix.ads.platform.common.AbsAd;
import com.dramenix.ads.util.AdUtil;

import java.util.HashMap;
import java.util.Map;

public class TopBannerAd extends AbsAd implements ATBannerListener {

    private ATBannerView mBannerView;

    public TopBannerAd(String id) {
        super(id);
    }

    @Override
    public void show(Activity activity) {
        if (mBannerView == null) {
            mBannerView = new ATBannerView(activity);
            mBannerView.setPlacementId(id);
            mBannerView.setBannerAdListener(this);
            // Full screen width in pixels, used as both the adaptive width and the layout width;
            // the height is fixed at 60dp through AdUtil.dip2px.
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            // The adaptive extras are set only when ATSDK.isChinaSDK returns false.
            if (!ATSDK.isChinaSDK()) {
                Map<String, Object> localExtra = new HashMap<>();
                localExtra.put("adaptive_type", 0);
                localExtra.put("adaptive_orientation", 0);
                localExtra.put("adaptive_width", width);
                mBannerView.setLocalExtra(localExtra);
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, AdUtil.dip2px(activity, 60));
            mBannerView.setLayoutParams(lp);
            // The activity must contain a ViewGroup with this id. If it does not, the call inside
            // the try fails and is caught, but the addView below throws a NullPointerException.
            ViewGroup adParent = activity.findViewById(R.id.adParent);
            try {
                // Detaches the view from any earlier parent and empties the container, so the
                // container holds only this banner.
                if (mBannerView.getParent() != null) {
                    ((ViewGroup) mBannerView.getParent()).removeAllViews();
                }
                adParent.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
            adParent.addView(mBannerView);
        }
        // Runs on every show, so each call reloads the banner even when the view already exists.
        mBannerView.loadAd();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void doRequest() {

    }

    @Override
    public void onBannerLoaded() {
        if (mAdListener != null) {
            mAdListener.onAdLoaded();
        }
    }

    @Override
    public void onBannerFailed(AdError adError) {
        if (mAdListener != null) {
            mAdListener.onAdLoadFailed();
        }
    }

    @Override
    public void onBannerClicked(ATAdInfo atAdInfo) {
        if (mAdListener != null) {
            mAdListener.onAdClicked();
        }
    }

    @Override
    public void onBannerShow(ATAdInfo atAdInfo) {
        if (mAdListener != null) {
            mAdListener.onAdShow();
        }
    }

    @Override
    public void onBannerClose(ATAdInfo atAdInfo) {
        if (mAdListener != null) {
            mAdListener.onAdClose();
        }
    }

    @Override
    public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {

    }

    @Override
    public void onBannerAutoRefreshFail(AdError adError) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the view and drops it, so the next show builds and attaches a fresh one.
        if (mBannerView != null) {
            mBannerView.destroy();
            mBannerView = null;
        }
    }
}
