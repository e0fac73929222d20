/*
 * Draws a row of starCount star bitmaps separated by spacing, with filled stars for indices below
 * rating and empty stars after them, and lets a tap set the rating. The star count, spacing and
 * both bitmaps come from XML attributes in initAttributes. If either bitmap is null, drawing is
 * skipped and measuring falls back to View's default; otherwise the view sizes itself exactly to
 * the row. A tap notifies the OnRatingChangeListener unless disableTouch has been called.
 */
package com.dramenix.dragonmap.ui.discover.topic.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dramenix.dragonmap.R;

import display.DisplayUtils;

public class StarView extends View {
    private Bitmap fullStar;
    private Bitmap emptyStar;
    /**
     * Taken from the full star only and used to place empty stars too, so both bitmaps are laid
     * out at the same width.
     */
    private int starWidth;
    /**
     * Count of filled stars; touch clamps it to starCount, but setRating stores any value as
     * given.
     */
    private int rating;
    private int spacing;
    private Paint fillPaint;
    private Paint highlightPaint;
    private int starCount;
    private boolean touchEnabled = true;
    private OnRatingChangeListener listener;

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public StarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Defaults are 5 stars and 10 dp spacing; the null checks below cover a star bitmap that did
     * not decode.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StarView);
        if (array != null) {
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            starCount = array.getInt(R.styleable.StarView_starCount, 5);
            spacing = (int) array.getDimension(R.styleable.StarView_spacing, DisplayUtils.dp2px(context, 10.0F));
            fullStar = BitmapFactory.decodeResource(context.getResources(), array.getResourceId(R.styleable.StarView_fullStar, -1));
            emptyStar = BitmapFactory.decodeResource(context.getResources(), array.getResourceId(R.styleable.StarView_emptyStar, -1));

            if (fullStar != null && emptyStar != null) {
                starWidth = fullStar.getWidth();
            }

            // The TypedArray is recycled once every attribute has been read.
            array.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (fullStar != null && emptyStar != null) {
            for (int i = 0; i < starCount; i++) {
                Paint paint = fillPaint;
                // the last rated star is drawn over an empty one with the highlight paint
                if (i == rating - 1) {
                    // Each star starts at x = i * (starWidth + spacing); for example, with width
                    // 40 and spacing 10, star 2 starts at 100.
                    canvas.drawBitmap(emptyStar, i * starWidth + spacing * i, 0, paint);
                    paint = highlightPaint;
                }
                Bitmap bitmap = i < rating ? fullStar : emptyStar;
                // With rating 3, stars 0 and 1 are drawn full with fillPaint, star 2 is an empty
                // star overlaid by a full one in highlightPaint, and stars 3 and 4 stay empty.
                canvas.drawBitmap(bitmap, i * starWidth + spacing * i, 0, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fullStar == null || emptyStar == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int height = fullStar.getHeight();
            // For example, 5 stars of width 40 with 10 spacing measure 5 * 40 + 4 * 10 = 240 wide,
            // and are as tall as the full star bitmap.
            int width = starWidth * starCount + spacing * (starCount - 1);
            setMeasuredDimension(width, height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            // A disabled view still consumes the touch, so events don't pass to views behind it.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The tapped slot is x / (starWidth + spacing) + 1; for example, x = 95 with width 40
            // and spacing 10 gives 2, and taps past the last star are capped at starCount.
            rating = Math.min((int) (event.getX() / (starWidth + spacing)) + 1, starCount);
            postInvalidate();
            if (listener != null) {
                listener.onRatingChanged(rating);
            }
        }
        return true;
    }

    public void setRating(int rating) {
        // invalidate must run on the UI thread, unlike the postInvalidate used after a tap.
        this.rating = rating;
        invalidate();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public void disableTouch() {
        touchEnabled = false;
    }

    public interface OnRatingChangeListener {
        void onRatingChanged(int rating);
    }
}
