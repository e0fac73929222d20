// Stand-in for the Pangle/GroMore (CSJ mediation) SDK class of the same name: the SDK is not served. Ads answer "no fill" unless a test calls TTAdSdk.setTestFill(true).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.Collections;

/** The stand-in's loader: answers every load on the main thread, with an ad only when a test asked for fill. */
class StandInAdNative implements TTAdNative {
    static final int NO_FILL = 20001;
    static final String NO_FILL_MSG = "no fill (stand-in)";
    static final int RENDER_FAIL = 20002;

    private final Context context;

    StandInAdNative(Context context) {
        this.context = context != null ? context : TTAdSdk.getContext();
    }

    /**
     * No request is made and timeout is ignored; flags read now pick the posted answer: load fail,
     * or load success then render fail or success.
     */
    @Override
    public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
        final boolean fill = TTAdSdk.isTestFill();
        final boolean renderFail = TTAdSdk.isTestRenderFail();
        TTAdSdk.post(() -> {
            if (!fill) {
                listener.onSplashLoadFail(new CSJAdError(NO_FILL, NO_FILL_MSG));
                return;
            }
            CSJSplashAd ad = new CSJSplashAd(context, adSlot.getCodeId());
            listener.onSplashLoadSuccess(ad);
            if (renderFail) {
                listener.onSplashRenderFail(ad, new CSJAdError(RENDER_FAIL, "render failed (stand-in)"));
                return;
            }
            listener.onSplashRenderSuccess(ad);
        });
    }

    /**
     * Both cached callbacks follow the load at once; no video downloads.
     */
    @Override
    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        final boolean fill = TTAdSdk.isTestFill();
        TTAdSdk.post(() -> {
            if (!fill) {
                listener.onError(NO_FILL, NO_FILL_MSG);
                return;
            }
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd(adSlot.getCodeId());
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    @Override
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        final boolean fill = TTAdSdk.isTestFill();
        TTAdSdk.post(() -> {
            if (!fill) {
                listener.onError(NO_FILL, NO_FILL_MSG);
                return;
            }
            TTRewardVideoAd ad = new TTRewardVideoAd(adSlot.getCodeId());
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }

    /**
     * One ad per fill, whatever the slot's ad count.
     */
    @Override
    public void loadFeedAd(AdSlot adSlot, FeedAdListener listener) {
        final boolean fill = TTAdSdk.isTestFill();
        TTAdSdk.post(() -> {
            if (!fill) {
                listener.onError(NO_FILL, NO_FILL_MSG);
                return;
            }
            listener.onFeedAdLoad(Collections.singletonList(new TTFeedAd(context, adSlot.getCodeId())));
        });
    }
}
