/*
 * Draws grid lines under a RecyclerView's children in onDraw and treats every four children as one
 * row. Horizontal lines run along child bottoms, plus the top edge for the first four children.
 * Vertical lines run along right edges, plus the left edge for every fourth child, so shared edges
 * get a single line. Each line uses the theme's listDivider drawable and, when dividerPaint is
 * set, is also filled with that paint. Rows and columns are worked out from a child's index among
 * the attached views, not from its adapter position.
 */
package com.dramenix.dragonmap.ui.home.tool;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Thickness in pixels of every line. It also moves the start of horizontal lines one size to
     * the left so they join the left-edge vertical line.
     */
    private int dividerSize = 1;
    /**
     * Optional extra fill. While it is null, only the divider drawable is drawn.
     */
    private Paint dividerPaint;

    public final int[] attrs = new int[]{android.R.attr.listDivider};
    private Drawable divider;

    /**
     * Reads the listDivider drawable from the context's theme and recycles the TypedArray straight
     * after reading it.
     */
    public GridItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(attrs);
        divider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * Children at indexes 0–3 count as the first row and get both a top and a bottom line. Later
     * children get only a bottom line, so neighbouring rows share one line instead of doubling it.
     */
    public void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Horizontal lines start dividerSize left of the child's margin box. For example, a
            // child at left 100 with no margin and size 1 gets a line starting at 99.
            final int left = child.getLeft() - params.leftMargin -  dividerSize;
            final int right = child.getRight() + params.rightMargin;
            if (i / 4 == 0) {
                //第一行
                final int top = child.getTop();
                final int bottom = top + dividerSize;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
                if (dividerPaint != null) {
                    c.drawRect(left, top, right, bottom, dividerPaint);
                }
                final int top2 = child.getBottom() + params.bottomMargin;
                final int bottom2 = top2 + dividerSize;
                divider.setBounds(left, top2, right, bottom2);
                divider.draw(c);
                if (dividerPaint != null) {
                    c.drawRect(left, top2, right, bottom2, dividerPaint);
                }
            } else {
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + dividerSize;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
                if (dividerPaint != null) {
                    c.drawRect(left, top, right, bottom, dividerPaint);
                }
            }
        }
    }

    /**
     * Children whose index is a multiple of 4 get a line on both their left and right edges. The
     * rest get only a right edge, so adjacent cells share a line.
     */
    public void drawVerticalDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Vertical lines cover the child's full height, including its top and bottom margins.
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            if (i % 4 == 0) {
                //第一列
                final int right= child.getLeft();
                final int left = right + dividerSize;
                divider.setBounds(right, top, left, bottom);
                divider.draw(c);
                if (dividerPaint != null) {
                    c.drawRect(right, top, left, bottom, dividerPaint);
                }
                final int left2 = child.getRight() + params.rightMargin;
                // The right-edge line sits just inside the right margin. Right 200, margin 0 and
                // size 1 give the strip from 199 to 200.
                final int right2= child.getRight() - dividerSize + params.rightMargin;
                divider.setBounds(right2, top, left2, bottom);
                divider.draw(c);
                if (dividerPaint != null) {
                    c.drawRect(right2, top, left2, bottom, dividerPaint);
                }
            } else {
                final int left = child.getRight() + params.rightMargin;
                final int right= child.getRight() - dividerSize + params.rightMargin;
                divider.setBounds(right, top, left, bottom);
                divider.draw(c);
                if (dividerPaint != null) {
                    c.drawRect(right, top, left, bottom, dividerPaint);
                }
            }
        }
    }

    /**
     * Lines drawn in onDraw are painted before the children, so a child with an opaque background
     * hides any part of a line under it.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        drawHorizontalDividers(c, parent);
        drawVerticalDividers(c, parent);
    }
}
