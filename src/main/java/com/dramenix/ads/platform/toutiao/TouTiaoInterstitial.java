/*
 * Loads, holds and shows a single express interstitial ad from the open ad SDK, using the AbsAd
 * request lifecycle. doRequest starts an asynchronous load unless one is already pending. On
 * success it keeps the first returned ad, attaches a listener for show and dismiss, renders the ad
 * and reports onAdLoaded. show displays it on an Activity once isReady is true. Dismissal destroys
 * the ad and starts the next load at once.
 */
package com.dramenix.ads.platform.toutiao;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dramenix.ads.model.AbsAd;

import java.util.List;

public class TouTiaoInterstitial extends AbsAd {
    private TTAdNative mTTAdNative;
    private AdSlot mAdSlot;
    /**
     * Set only by a successful load and cleared by onDestroy; isReady simply checks it for null.
     */
    private TTNativeExpressAd mInteractionAd;

    public TouTiaoInterstitial(TTAdNative ttAdNative, String id) {
        super(id);
        mTTAdNative = ttAdNative;
        // Requests one ad, which matches the single list.get(0) taken on load; the accepted
        // express size is 320 by 320.
        mAdSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(320, 320)
                .setImageAcceptedSize(640, 320)
                .build();
    }

    @Override
    public void doRequest() {
        // Returns without starting another load while isRequesting reports one in flight.
        if (isRequesting()) {
            return;
        }
        super.doRequest();
        mTTAdNative.loadInteractionExpressAd(mAdSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                // Each load callback calls markRequestFinish before anything else, pairing it with
                // the super.doRequest call above.
                markRequestFinish();
                if (mAdListener != null) {
                    mAdListener.onAdLoadFailed();
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                markRequestFinish();
                if (list == null || list.size() == 0) {
                    return;
                }

                mInteractionAd = list.get(0);
                mInteractionAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        if (mAdListener != null) {
                            mAdListener.onAdShow();
                        }
                    }

                    @Override
                    public void onRenderFail(View view, String s, int i) {
                    }

                    @Override
                    public void onRenderSuccess(View view, float v, float v1) {
                    }

                    @Override
                    public void onAdDismiss() {
                        if (mAdListener != null) {
                            mAdListener.onAdClose();
                        }
                        // Destroying before reloading releases the shown ad and clears
                        // mInteractionAd, so isReady stays false until the new load succeeds.
                        onDestroy();
                        doRequest();
                    }
                });
                // The ad is rendered right after loading, and onAdLoaded is reported without
                // waiting for onRenderSuccess.
                mInteractionAd.render();
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        return mInteractionAd != null;
    }

    @Override
    public void show(Activity activity) {
        // Does nothing before a successful load or when the Activity is null.
        if (!isReady() || activity == null) {
            return;
        }
        mInteractionAd.showInteractionExpressAd(activity);
    }

    @Override
    public void onDestroy() {
        // The SDK ad is destroyed before the reference is dropped; on a repeated call the null
        // check skips destroy.
        super.onDestroy();
        if (mInteractionAd != null) {
            mInteractionAd.destroy();
        }
        mInteractionAd = null;
    }
}
