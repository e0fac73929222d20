/*
 * Adds spacing to each child of the grid whose adapter is the fragment's leftAdapter. It reads
 * each child's view type to decide on extra top and left space.
 */
package com.dramenix.dragonmap.ui.discover.panoramic;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.support.AppUtils;

/**
 * Spacing of the map grid: group headers get room above and an indent, every item 3dp below.
 */
public class GroupItemDecoration extends RecyclerView.ItemDecoration {
    private final PanoramicFragment fragment;

    public GroupItemDecoration(PanoramicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A child with no adapter position, such as one being removed, skips the view-type lookup
        // and gets only the bottom gap.
        if (position != RecyclerView.NO_POSITION && fragment.leftAdapter.getItemViewType(position) == 9981) {
            outRect.top = AppUtils.dp2px(view.getContext(), 12);
            outRect.left = AppUtils.dp2px(view.getContext(), 4);
        }
        outRect.bottom = AppUtils.dp2px(view.getContext(), 3);
    }
}
