/*
 * Forwards every SimpleAdListener callback to a wrapped listener and skips the call when that
 * listener is null, so ads can be handed a proxy even when no caller listener exists.
 * DramenixAdSDK subclasses it to pass on only the first onAdLoaded.
 */
package com.dramenix.ads.core.model.listener;

public class SimpleAdListenerProxy extends SimpleAdListener {
    /**
     * May be null; each override checks it before forwarding.
     */
    private SimpleAdListener real;

    public SimpleAdListenerProxy(SimpleAdListener real) {
        this.real = real;
    }

    @Override
    public void onReward() {
        if (real != null) {
            real.onReward();
        }
    }

    @Override
    public void onAdLoaded() {
        if (real != null) {
            real.onAdLoaded();
        }
    }

    @Override
    public void onAdShow() {
        if (real != null) {
            real.onAdShow();
        }
    }

    @Override
    public void onAdClicked() {
        if (real != null) {
            real.onAdClicked();
        }
    }

    @Override
    public void onAdLoadFailed() {
        if (real != null) {
            real.onAdLoadFailed();
        }
    }

    @Override
    public void onAdClose() {
        if (real != null) {
            real.onAdClose();
        }
    }

    @Override
    public void onAdShowError() {
        if (real != null) {
            real.onAdShowError();
        }
    }
}
