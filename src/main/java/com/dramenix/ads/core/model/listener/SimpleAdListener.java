/*
 * Callback base with empty methods, so a caller overrides only the ad events it needs.
 */
package com.dramenix.ads.core.model.listener;

public class SimpleAdListener {
    public void onAdLoaded() {

    }

    public void onAdShow() {

    }

    public void onReward() {
        
    }

    public void onAdClose() {

    }

    public void onAdLoadFailed() {

    }

    public void onAdClicked() {

    }

    public void onAdShowError() {

    }
}
