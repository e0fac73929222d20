package com.dramenix.ads.platform.toutiao;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.dramenix.ads.model.AbsAd;

public class TouTiaoVideoInterstitial extends AbsAd {
    private TTAdNative mTTAdNative;
    private AdSlot mAdSlot;
    private TTFullScreenVideoAd mInteractionAd;

    public TouTiaoVideoInterstitial(TTAdNative ttAdNative, String id) {
        super(id);
        mTTAdNative = ttAdNative;
        mAdSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(1)
                .build();
    }

    @Override
    public void doRequest() {
        // Returns early while a load is still pending, the same guard the other formats use.
        if (isRequesting()) {
            return;
        }
        super.doRequest();
        mTTAdNative.loadFullScreenVideoAd(mAdSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                markRequestFinish();
                if (mAdListener != null) {
                    mAdListener.onAdLoadFailed();
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                // The ad is stored before markRequestFinish, so isReady is already true when the
                // request is marked finished.
                mInteractionAd = ttFullScreenVideoAd;
                markRequestFinish();

                mInteractionAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        if (mAdListener != null) {
                            mAdListener.onAdShow();
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        // The ad is cleared before reloading so that isReady is false until the
                        // next load arrives; the reload starts before listeners receive onAdClose.
                        mInteractionAd = null;
                        doRequest();
                        if (mAdListener != null) {
                            mAdListener.onAdClose();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onSkippedVideo() {
                        if (mAdListener != null) {
                            mAdListener.onAdSkip();
                        }
                    }
                });
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }

            // Caching is not awaited, so isReady turns true as soon as the load callback runs.
            @Override
            public void onFullScreenVideoCached() {
            }
        });
    }

    @Override
    public boolean isReady() {
        return mInteractionAd != null;
    }

    @Override
    public void show(Activity activity) {
        // Ignored until a load succeeds, or when no Activity is given.
        if (!isReady() || activity == null) {
            return;
        }
        mInteractionAd.showFullScreenVideoAd(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the reference is dropped, which is enough to make isReady false.
        mInteractionAd = null;
    }
}
