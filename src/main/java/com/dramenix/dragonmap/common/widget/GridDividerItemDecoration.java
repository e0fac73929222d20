/*
 * Adjusts RecyclerView grid item offsets. Starting from the superclass offsets, it zeroes the
 * bottom offset for items in the last row and the right offset for items that end a row. Row
 * membership comes from the GridLayoutManager span count and the adapter item count. With any
 * other layout manager, every item counts as last-row and none as row-ending. onDraw draws
 * nothing.
 */
package com.dramenix.dragonmap.common.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildLayoutPosition(view);
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        boolean isLastRaw;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            int itemCount = parent.getAdapter().getItemCount();
            // Number of rows, rounded up: 10 items over 3 spans give ceil(3.33) = 4.
            double lastRaw = Math.ceil(itemCount / (double) spanCount);
            // Compares the item's 1-based row with the last row. Position 9 gives ceil(10/3) = 4,
            // so it is in the last row; position 8 gives ceil(9/3) = 3, so it is not.
            isLastRaw = Math.ceil((position + 1) / (double) spanCount) >= lastRaw;
        } else {
            // Without a grid manager the item is treated as sitting in the only row.
            isLastRaw = true;
        }
        if (isLastRaw) {
            // 最后一行不留底部间距
            outRect.bottom = 0;
        }
        boolean isLastOfRaw;
        position = parent.getChildLayoutPosition(view);
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = -1;
            RecyclerView.LayoutManager layoutManager1 = parent.getLayoutManager();
            if (layoutManager1 instanceof GridLayoutManager) {
                spanCount = ((GridLayoutManager) layoutManager1).getSpanCount();
            }
            // Each item is counted as one span: position 5 with 3 spans gives 6 % 3 == 0, so the
            // sixth item closes its row.
            isLastOfRaw = (position + 1) % spanCount == 0;
        } else {
            isLastOfRaw = false;
        }
        if (isLastOfRaw) {
            // 行末不留右侧间距
            outRect.right = 0;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        View child;
        RecyclerView.LayoutParams params;
        if (parent.getChildCount() <= 0) {
            if (parent.getChildCount() <= 0) {
                return;
            }

            child = parent.getChildAt(0);
            params = (RecyclerView.LayoutParams) child.getLayoutParams();
            child.getTop();
            int top = params.topMargin;
            child.getBottom();
            child.getRight();
            // 此处会抛出 NullPointerException
            throw null;
        }
        child = parent.getChildAt(0);
        params = (RecyclerView.LayoutParams) child.getLayoutParams();
        child.getLeft();
        int left = params.leftMargin;
        child.getRight();
        // 此处不绘制分隔线
        return;
    }
}
