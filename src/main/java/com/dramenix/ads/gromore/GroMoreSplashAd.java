/*
 * Loads and shows a splash ad in a single step, so nothing is preloaded. show finds the adParent
 * container in the activity and requests a splash sized to the full screen, passing mediation
 * request info and a load timeout. When the splash has rendered, onSplashRenderSuccess attaches
 * this object as the event listener and puts the splash view into that container. Click, show and
 * close events go to mAdListener, and a render failure is reported as a close.
 */
package com.dramenix.ads.gromore;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo;
import com.dramenix.ads.core.platform.AbsAd;
import com.dramenix.ads.core.util.AdUtil;
import com.dramenix.dragonmap.R;

public class GroMoreSplashAd extends AbsAd implements TTAdNative.CSJSplashAdListener, CSJSplashAd.SplashAdListener {

    private CSJSplashAd mSplashAd;

    private ViewGroup mViewGroup;

    public GroMoreSplashAd(String id) {
        super(id);
    }

    @Override
    public void show(Activity activity) {
        // The container must exist in the activity's layout under adParent from the
        // com.dramenix.dragonmap R class, not from the R class in this package.
        mViewGroup = activity.findViewById(R.id.adParent);
        TTAdSdk.getAdManager()
                .createAdNative(activity)
                .loadSplashAd(
                        new AdSlot.Builder()
                                .setCodeId(adUnitId)
                                .setImageAcceptedSize(
                                        AdUtil.getScreenWidth(activity),
                                        AdUtil.getScreenHeight(activity)
                                )
                                .setMediationAdSlot(new MediationAdSlot.Builder()
                                        .setMediationSplashRequestInfo(
                                                new MediationSplashRequestInfo(
                                                        "pangle",
                                                        "YOUR_SPLASH_CODE_ID",
                                                        "YOUR_APP_ID",
                                                        null) {
                                                })
                                        .build())
                                .build(),
                        this,
                        3500);
    }

    @Override
    public void onSplashLoadSuccess(CSJSplashAd ad) {
        // Load success only reports loaded; the view is added once rendering succeeds.
        if (mAdListener != null) {
            mAdListener.onAdLoaded();
        }
    }

    @Override
    public void onSplashRenderSuccess(CSJSplashAd ad) {
        try {
            // The ad is stored and this listener attached only after render, so close, click and
            // show events are tracked from this point on.
            mSplashAd = ad;
            ad.setSplashAdListener(this);
            View mSplashView = ad.getSplashView();

            // The container is cleared so the splash view is its only child.
            mViewGroup.removeAllViews();
            mViewGroup.addView(mSplashView);
        } catch (Exception ex) {
            // Failures, such as a null container when the layout has no adParent, are printed; no
            // view is shown and no error is sent to the listener.
            ex.printStackTrace();
        }
    }

    @Override
    public void onSplashAdClose(CSJSplashAd ad, int closeType) {
        if (mAdListener != null) {
            mAdListener.onAdClose();
        }
    }

    @Override
    public void onSplashAdClick(CSJSplashAd ad) {
        if (mAdListener != null) {
            mAdListener.onAdClicked();
        }
    }

    @Override
    public void onSplashAdShow(CSJSplashAd ad) {
        if (mAdListener != null) {
            mAdListener.onAdShow();
        }
    }

    @Override
    public void onSplashLoadFail(CSJAdError error) {
        if (mAdListener != null) {
            mAdListener.onAdLoadFailed();
        }
    }

    @Override
    public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
        // A render failure is reported as a close, not as an error.
        if (mAdListener != null) {
            mAdListener.onAdClose();
        }
    }

    private void clearPreAd() {
        if (mViewGroup != null) {
            mViewGroup.removeAllViews();
        }
        if (mSplashAd != null && mSplashAd.getMediationManager() != null) {
            mSplashAd.getMediationManager().destroy();
        }
        // Dropping the container reference stops this object from holding the activity's view.
        mViewGroup = null;
    }

    @Override
    public boolean isReady() {
        // Always true, because the ad is requested inside show() instead of being loaded ahead of
        // time.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearPreAd();
    }
}
