/*
 * Loads and shows a ByteDance splash ad in one step: show starts the load, and onSplashAdLoad puts
 * the returned view into the activity's adParent container. There is no preload, so isReady is
 * always true and only a pending request holds show back. Error and timeout both end the request
 * and report a load failure, and a skip or time-over is reported as a close.
 */
package com.dramenix.ads.platform.toutiao;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.dramenix.ads.R;
import com.dramenix.ads.platform.common.AbsAd;

public class TouTiaoSplash extends AbsAd implements TTAdNative.SplashAdListener {
    private TTAdNative mAdNative;
    private TTSplashAd mSplashAd;
    private ViewGroup mAdParent;

    public TouTiaoSplash(String id) {
        super(id);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void show(Activity activity) {
        // A null activity or a request already in flight makes this a no-op.
        if (!isReady() || activity == null || isRequesting()) return;
        doRequest();
        if (mAdNative == null) {
            mAdNative = TTAdSdk.getAdManager().createAdNative(activity.getApplication());
        }
        // 3000 is passed as the load timeout; when it runs out the SDK calls onTimeout instead of
        // onSplashAdLoad.
        mAdNative.loadSplashAd(new AdSlot.Builder()
                .setCodeId(id_2)
                .setImageAcceptedSize(1080, 1920)
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setOrientation(1)
                .build(), this, 3000);

        // If the activity has no view with this id, the container stays null, and a loaded ad is
        // reported but never attached.
        mAdParent = (ViewGroup) activity.findViewById(R.id.adParent);
    }

    @Override
    public void onError(int code, String message) {
        markRequestFinish();
        if (mAdListener != null){
            mAdListener.onAdLoadFailed();
        }
    }

    @Override
    public void onTimeout() {
        markRequestFinish();
        if (mAdListener != null){
            mAdListener.onAdLoadFailed();
        }
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ad) {
        this.mSplashAd = ad;
        markRequestFinish();
        if (mAdListener != null){
            mAdListener.onAdLoaded();
        }
        if (mAdParent == null) {
            return;
        }
        mSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {

            @Override
            public void onAdClicked(View view, int type) {
                if (mAdListener != null) {
                    mAdListener.onAdClicked();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                if (mAdListener != null) {
                    mAdListener.onAdShow();
                }
            }

            @Override
            public void onAdSkip() {
                if (mAdListener != null) {
                    mAdListener.onAdClose();
                }
            }

            @Override
            public void onAdTimeOver() {
                if (mAdListener != null) {
                    mAdListener.onAdClose();
                }
            }
        });
        // Earlier content is removed so the container holds only this splash view.
        mAdParent.removeAllViews();
        mAdParent.addView(this.mSplashAd.getSplashView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy empties the container and drops the SDK references, so a later show creates a
        // fresh TTAdNative.
        if (mAdParent != null){
            mAdParent.removeAllViews();
            mAdParent = null;
        }
        mAdNative = null;
        mSplashAd = null;
    }
}
