/*
 * Draws a divider between RecyclerView items and reserves the space it needs. The strip is a gray
 * line with white blocks at each end. getItemOffsets makes a gap of dividerSize after every
 * adapter item except the last one. onDraw paints the strip into that gap, beneath the items. The
 * strip runs across the list for vertical orientation and down it for horizontal. topInset and
 * bottomInset set the length of the white blocks at the start and end of the strip.
 */
package com.selbetor.bdmapnavi.navigation.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Must be assigned before initPaints runs, because the background color is resolved through
     * it.
     */
    protected Context context;
    protected Paint dividerPaint;
    protected Paint backgroundPaint;
    protected int orientation;
    /**
     * The margin passed to the constructor; syncInsets copies it into topInset and bottomInset.
     */
    protected int inset;
    /**
     * The divider's thickness in pixels. It is used both as the reserved offset and as the width
     * of the painted strip.
     */
    protected int dividerSize;
    /**
     * In vertical mode this is used as the left inset and bottomInset as the right one, so the
     * names only fit horizontal mode.
     */
    protected int topInset;
    protected int bottomInset;

    /**
     * 可以是LinearLayoutManager.VERTICAL或者LinearLayoutManager.HORIZONTAL
     *
     * @param orientation
     */
    public DividerItemDecoration(Context context, int orientation, int margin, int padding) {
        // Runs first, so an invalid orientation throws before any other state is set.
        setOrientation(orientation);
        this.context = context;

        // Here inset is still 0, so this first sync leaves both insets at 0 and dividerSize at its
        // default of 1.
        initPaints();
        if (margin != -1) {
            inset = margin;
        }
        // Needs a second sync, because the earlier call inside initPaints ran before inset took
        // the caller's margin.
        syncInsets();
        // -1 keeps the default thickness of 1 pixel, and any other value replaces it.
        if (padding != -1) {
            dividerSize = padding;
        }
    }


    private void initPaints() {
        syncInsets();
        dividerSize = 1;
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(ContextCompat.getColor(context, android.R.color.white));
        backgroundPaint.setStyle(Paint.Style.FILL);

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(Color.parseColor("#E7E7E7"));
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    private void syncInsets() {
        bottomInset = topInset = inset;
    }

    public void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        // Stops before the last attached child, so the view at the trailing edge of the window
        // gets no strip.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Adds translationX so the strip moves along with children that are being animated.
            final int left = child.getRight() + params.rightMargin
                    + Math.round(ViewCompat.getTranslationX(child));
            final int right = left + dividerSize;


            canvas.drawRect(left, top, right, top + topInset, backgroundPaint);
            canvas.drawRect(left, bottom - bottomInset, right, bottom, backgroundPaint);
            canvas.drawRect(left, top + topInset, right, bottom - bottomInset, dividerPaint);
        }
    }

    public void drawVertical(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // The last attached child is skipped here, matching drawHorizontal.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin +
                    Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + dividerSize;

            canvas.drawRect(left, top, left + topInset, bottom, backgroundPaint);
            canvas.drawRect(right - bottomInset, top, right, bottom, backgroundPaint);
            canvas.drawRect(left + topInset, top, right - bottomInset, bottom, dividerPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Compares against the adapter's item count rather than the child count, so only the
            // real last item gets no gap. This requires an adapter to be attached.
            if(parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() -1) {
                outRect.set(0, 0, 0, dividerSize);
            }else {
                outRect.set(0, 0, 0, 0);
            }
        } else {
            if( parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() -1) {
                outRect.set(0, 0, dividerSize, 0);
            }else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Drawing happens in onDraw rather than onDrawOver, so the strips sit beneath item
        // content.
        super.onDraw(c, parent, state);
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL
                && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }
}
