/*
 * Draws a row of star bitmaps for an integer rating and, unless touch is turned off, lets a tap
 * pick a new rating. initAttributes reads the star count, spacing and both bitmaps from XML.
 * onMeasure and onDraw place star i at x = i × (starWidth + spacing), and onTouchEvent inverts
 * that formula to turn a tap position into a rating. When either bitmap is missing, nothing is
 * drawn and measuring falls back to the default.
 */
package com.dramenix.dragonmap.ui.home.topic.widget;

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
import com.dramenix.dragonmap.util.ViewUtils;

public class StarView extends View {
    private Paint paint;
    private Paint highlightPaint;
    private Bitmap fullStar;
    private Bitmap emptyStar;
    private int starCount;
    private int spacing;
    /**
     * Number of filled stars. setRating stores any int without clamping, and a value above
     * starCount fills every star.
     */
    private int rating;
    private int starWidth;
    private boolean touchEnabled = true;
    private OnRatingChangeListener listener;

    public StarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StarView);
        if (ta != null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The indices are positions in R.styleable.StarView; the defaults are five stars and
            // 10dp spacing.
            starCount = ta.getInt(4, 5);
            spacing = (int) ta.getDimension(3,
                    ViewUtils.dp2px(context, 10.0F));
            fullStar = BitmapFactory.decodeResource(context.getResources(),
                    ta.getResourceId(2, -1));
            emptyStar = BitmapFactory.decodeResource(context.getResources(),
                    ta.getResourceId(1, -1));
            if (fullStar != null && emptyStar != null) {
                // Only the full star's width is taken, so both bitmaps are expected to be the same
                // size.
                starWidth = fullStar.getWidth();
            }
            ta.recycle();
        }
    }

    public void setRating(int rating) {
        this.rating = rating;
        invalidate();
    }

    public void disableTouch() {
        touchEnabled = false;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (fullStar == null || emptyStar == null) {
            return;
        }

        // With rating 3 of 5, stars 0 and 1 are full, star 2 is an empty star with a full one
        // drawn over it in highlightPaint, and stars 3 and 4 are empty. A rating of 0 draws all
        // empty stars.
        for (int i = 0; i < starCount; i++) {
            Paint currentPaint = paint;
            // the last rated star is drawn over an empty one with the highlight paint
            if (i == rating - 1) {
                canvas.drawBitmap(emptyStar, i * starWidth + i * spacing, 0, currentPaint);
                currentPaint = highlightPaint;
            }
            canvas.drawBitmap(i < rating ? fullStar : emptyStar,
                    i * starWidth + i * spacing, 0, currentPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fullStar != null && emptyStar != null) {
            // Five 40px stars with 10px spacing measure 5×40 + 4×10 = 240px wide; the measure
            // specs are not consulted here.
            setMeasuredDimension(starWidth * starCount + (starCount - 1) * spacing, fullStar.getHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Still returns true, so a display-only view goes on consuming touches.
        if (!touchEnabled) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // With 40px stars and 10px spacing, a tap at x=95 gives 95/50 = 1, so the rating is 2.
            // A tap at x=300 gives 6+1 = 7, capped at 5.
            rating = Math.min((int) (event.getX() / (starWidth + spacing)) + 1, starCount);
            postInvalidate();
            // The listener hears of the new rating only from taps, not from setRating.
            if (listener != null) {
                listener.onRatingChanged(rating);
            }
        }
        return true;
    }

    public interface OnRatingChangeListener {
        void onRatingChanged(int rating);
    }
}
