/*
 * Draws a row of star bitmaps and lets the user pick a rating by tapping. Layout attributes give
 * the star count, the gap and the full and empty bitmaps, and the full bitmap's size sets each
 * slot's width and the view's height. mCurrentStarCount decides how many leading stars are drawn
 * full. A tap or setCurrentStarCount can change it, but only a tap reports the new count to the
 * listener. When either bitmap is missing, measuring falls back to the default and nothing is
 * drawn.
 */
package com.dramenix.dragonmap.ui.book.widget;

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
import app.support.AppUtils;

public class StarView extends View {

    private OnItemSelectedListener mOnItemSelectedListener;
    /**
     * Number of leading stars drawn full. 0 draws none, and setCurrentStarCount does not clamp it,
     * so a larger value draws every star full.
     */
    private int mCurrentStarCount;
    private int mStarCount;
    private int mGap;
    /**
     * Taken from the full bitmap only, and it stays 0 when either bitmap failed to load.
     */
    private int mStarWidth;
    private Bitmap mFullStar;
    private Bitmap mEmptyStar;
    private Paint mNormalPaint;
    /**
     * Paint for the full star drawn over the last selected slot. Only the anti-alias flag is set
     * on it here.
     */
    private Paint mAlphaPaint;
    /**
     * When false, touches are still consumed but leave the rating unchanged.
     */
    private boolean mIsEnableTouch = true;

    public StarView(Context context, AttributeSet arrts) {
        super(context, arrts);
        initParams(context, arrts);
    }

    public StarView(Context context, AttributeSet attrs, int defStyleAtte) {
        super(context, attrs, defStyleAtte);
        initParams(context, attrs);
    }

    private void initParams(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StarView);
        if (array != null) {
            mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Without the attributes, the defaults are five stars and a 10dp gap.
            mStarCount = array.getInt(R.styleable.StarView_starNum, 5);
            mGap = (int) array.getDimension(R.styleable.StarView_starGap,
                    AppUtils.dp2px(context, 10));
            mFullStar = BitmapFactory.decodeResource(context.getResources(),
                    array.getResourceId(R.styleable.StarView_starFull, -1));
            mEmptyStar = BitmapFactory.decodeResource(context.getResources(),
                    array.getResourceId(R.styleable.StarView_starEmpty, -1));
            // Both bitmaps must be present before a slot width is set. Measuring and drawing check
            // the same pair.
            if (mFullStar != null && mEmptyStar != null) {
                mStarWidth = mFullStar.getWidth();
            }
            array.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mFullStar != null && mEmptyStar != null) {
            // Example: five 40px stars with a 10px gap give 5*40 + 4*10 = 240px wide. The parent's
            // measure specs are ignored.
            int width = (mStarCount * mStarWidth + (mStarCount - 1) * mGap);
            int height = mFullStar.getHeight();
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mFullStar != null && mEmptyStar != null) {
            for (int i = 0; i < mStarCount; i++) {
                Paint paint = mNormalPaint;
                // The last full star is drawn twice: first an empty star with the normal paint,
                // then the full star over it with mAlphaPaint.
                if (i == mCurrentStarCount - 1) {
                    canvas.drawBitmap(mEmptyStar, i * mStarWidth + i * mGap, 0, mNormalPaint);
                    paint = mAlphaPaint;
                }
                canvas.drawBitmap(i < mCurrentStarCount ? mFullStar : mEmptyStar,
                        i * mStarWidth + i * mGap, 0, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsEnableTouch) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The slot is x divided by one star plus one gap, truncated, plus one, and capped at
            // mStarCount. Example: 40px stars and a 10px gap, a tap at x=120 gives 2.4, then 2,
            // then rating 3. A tap past the last star still gives the maximum.
            mCurrentStarCount = Math.min((int) (event.getX() / (mStarWidth + mGap)) + 1, mStarCount);
            postInvalidate();
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(mCurrentStarCount);
            }
        }
        return true;
    }

    public void setCurrentStarCount(int currentStarCount) {
        // The listener is not notified here. Only a tap reports a new count.
        mCurrentStarCount = currentStarCount;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public int getmCurrentStarCount() {
        return mCurrentStarCount;
    }

    public void setDisableTouch() {
        mIsEnableTouch = false;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int selectedItemPosition);
    }
}
