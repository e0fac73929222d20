/*
 * RecyclerView decoration that draws grid lines beneath the items for a three-column layout, using
 * the divider drawable, the paint, or both when both are set. Row and column are taken from each
 * child's index among the currently attached views, not from its adapter position. As a result,
 * after scrolling, the child at index 0 may not be in the first data row.
 */
package com.dramenix.dragonmap.ui.discover.tool;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int dividerSize;
    private Paint dividerPaint;

    /**
     * Draws horizontal dividers between rows.
     */
    public void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin - dividerSize;
            final int right = child.getRight() + params.rightMargin;
            int top;
            int bottom;
            // Children at indices 0 to 2 also get a strip along their top edge, and every child
            // gets a strip just below its bottom margin. Left is pulled back by dividerSize so the
            // strip also covers the vertical line to its left. For example, with size 2 and child
            // left 100 with no margin, the strip starts at 98.
            if (i / 3 == 0) {
                top = child.getTop();
                bottom = top + dividerSize;
                if (divider != null) {
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(canvas);
                }
                if (dividerPaint != null) {
                    canvas.drawRect(left, top, right, bottom, dividerPaint);
                }
                top = child.getBottom() + params.bottomMargin;
            } else {
                top = child.getBottom() + params.bottomMargin;
            }
            bottom = top + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            if (dividerPaint != null) {
                canvas.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    /**
     * Draws vertical dividers between grid columns.
     */
    public void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            int left;
            int right;
            // Children at indices 0, 3, 6 and so on also get a strip at their own left edge. Every
            // child gets a strip that ends at its right edge plus margin. For example, with right
            // 300, margin 4 and size 2, the strip spans 302 to 304, because right is recomputed
            // from the new left.
            if (i % 3 == 0) {
                left = child.getLeft();
                right = left + dividerSize;
                if (divider != null) {
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(canvas);
                }
                if (dividerPaint != null) {
                    canvas.drawRect(left, top, right, bottom, dividerPaint);
                }
                right = child.getRight() + params.rightMargin;
            } else {
                right = child.getRight() + params.rightMargin;
            }
            left = right - dividerSize;
            right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            if (dividerPaint != null) {
                canvas.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Drawing in onDraw puts the lines under the item views. Horizontal lines are drawn first,
        // so vertical lines are painted over them where they cross.
        super.onDraw(c, parent, state);
        drawHorizontalDividers(c, parent);
        drawVerticalDividers(c, parent);
    }
}
