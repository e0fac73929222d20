package com.dramenix.dragonmap.ui.discover.panoramic;

import android.view.View;

/**
 * The back button of the details page: goes back (to the list, or out of the screen).
 */
public class PanoramicDetailsClickListener implements View.OnClickListener {
    private final PanoramicDetailsFragment fragment;

    public PanoramicDetailsClickListener(PanoramicDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
