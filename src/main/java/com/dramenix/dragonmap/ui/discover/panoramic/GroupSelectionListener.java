package com.dramenix.dragonmap.ui.discover.panoramic;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * What the group list needs to scroll the map grid to a picked group: the fragment and the grid's
 * layout manager.
 */
public class GroupSelectionListener implements PanoramicRightAdapter.OnGroupSelectedListener {
    final PanoramicFragment fragment;
    final GridLayoutManager layoutManager;

    public GroupSelectionListener(PanoramicFragment fragment, GridLayoutManager layoutManager) {
        this.fragment = fragment;
        this.layoutManager = layoutManager;
    }
}
