/*
 * Adds offsets around each grid cell so every column gets the same total gap and each cell has the
 * full gap above it. The outer left and right edges also get the full gap.
 */
package com.dramenix.dragonmap.util.widget.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing for a grid: the same gap between the columns, at both sides and above each row.
 */
public class SkinItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SkinItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Layout managers other than GridLayoutManager are treated as a single column, which gives
        // a full gap on both sides.
        int spanCount = parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // Example with space 30 and three spans: column 0 gets left 30 and right 10, column 1 gets
        // 20 and 20, column 2 gets 10 and 30. Each gap between columns adds up to 30 (10+20 and
        // 20+10).
        outRect.left = space - column * space / spanCount;
        outRect.right = (column + 1) * space / spanCount;
        outRect.top = space;
    }
}
