package com.dramenix.dragonmap.ui.online;

import android.app.Activity;
import android.view.ViewGroup;

import com.dramenix.dragonmap.R;

import ads.AdManager;

/**
 * Fills the earth map's ad bar ("editBanner", the slot the screen clears when it closes).
 */
public class ShowAdRunnable implements Runnable {
    private final Activity activity;

    public ShowAdRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        ViewGroup container = activity.findViewById(R.id.jayway_ad_layout);
        AdManager.showNativeAd(container, "editBanner");
    }
}
