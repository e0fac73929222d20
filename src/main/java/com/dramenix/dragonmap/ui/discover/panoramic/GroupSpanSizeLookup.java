package com.dramenix.dragonmap.ui.discover.panoramic;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Maps (type 9980) take one column of the grid; group headers take the whole row.
 */
public class GroupSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final PanoramicFragment fragment;
    private final GridLayoutManager layoutManager;

    public GroupSpanSizeLookup(PanoramicFragment fragment, GridLayoutManager layoutManager) {
        this.fragment = fragment;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        if (fragment.leftAdapter.getItemViewType(position) == 9980) {
            return 1;
        }
        return layoutManager.getSpanCount();
    }
}
