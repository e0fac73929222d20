package com.dramenix.dragonmap.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Close button that stays disabled, showing the seconds left, until a given time; then it shows
 * "×" and can be clicked.
 */
public class CountDownCloseButton extends AppCompatTextView {

    private long endTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public CountDownCloseButton(Context context) {
        super(context);
    }

    public CountDownCloseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownCloseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Counts down to endTime (System.currentTimeMillis() based); a time already past enables the
     * button at once.
     */
    public void startIfNeed(long endTime) {
        this.endTime = endTime;
        removeCallbacks(tick);
        update();
    }

    private void update() {
        long left = endTime - System.currentTimeMillis();
        if (left > 0) {
            setEnabled(false);
            setText(String.valueOf((left + 999) / 1000));
            postDelayed(tick, Math.min(left, 1000));
        } else {
            setEnabled(true);
            setText("×");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
