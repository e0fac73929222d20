package com.dramenix.dragonmap.ui.discover.panoramic;

import android.view.ViewGroup;

import com.dramenix.dragonmap.R;

import ads.AdManager;

/**
 * Fills the details page's ad bar ("editBanner", the slot the page clears when it closes) once the
 * page is laid out.
 */
public class DelayedShowRunnable implements Runnable {
    private final PanoramicDetailsFragment fragment;

    public DelayedShowRunnable(PanoramicDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getView() == null) {
            return;
        }
        ViewGroup adLayout = fragment.getView().findViewById(R.id.adLayout1);
        AdManager.showNativeAd(adLayout, "editBanner");
    }
}
