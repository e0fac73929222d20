/*
 * A button that counts down to endTime by server time: while time remains it draws the remainder
 * through StringUtils.formatHms, stays disabled and redraws each second. Afterwards it draws the
 * given text and is enabled or disabled by a flag. setCountDown supplies the values, and onMeasure
 * prepares the centred paint and text height that onDraw uses.
 */
package com.dramenix.dragonmap.ui.me.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.core.ServerTimeSync;

import com.dramenix.dragonmap.util.base.StringUtils;

/**
 * 签到按钮——实现一个简单的倒计时
 */
public class SignCountDownButton extends AppCompatButton {
    /**
     * 存放签到结束时间
     */
    private long endTime;
    /**
     * Label drawn once the countdown ends; while it is null, onDraw adds nothing.
     */
    private String text;
    /**
     * Created in onMeasure, so onDraw relies on a measure pass having run first.
     */
    private Rect textBounds;
    private boolean disabledOnEnd;

    public SignCountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountDown(long endTime, String text, boolean finishedDisabled) {
        this.endTime = endTime;
        this.text = text;
        this.disabledOnEnd = finishedDisabled;
        // postInvalidate may be called from any thread, and it starts the redraw loop.
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text == null) {
            return;
        }

        // Server time is used, so a wrong device clock does not shift the countdown; for example,
        // with endTime 5000 ms ahead, diffTime is 5000.
        long diffTime = endTime - ServerTimeSync.getInstance().getServerTime();
        // At exactly zero this branch still draws once more and schedules one last redraw, which
        // then falls into the finished case.
        if (diffTime >= 0) {
            String timeStr = StringUtils.formatHms(diffTime);
            // Because the paint is centre-aligned, x is the middle; adding half the text height to
            // the centre line places the baseline so the text sits vertically centred.
            canvas.drawText(timeStr, getWidth() / 2f, getHeight() / 2f + textBounds.height() / 2f, getPaint());
            // Redraws are scheduled only while counting, so the loop stops by itself after the end
            // time.
            postInvalidateDelayed(1000);
            setEnabled(false);
        } else {
            if (disabledOnEnd) {
                setEnabled(false);
                canvas.drawText(text, getWidth() / 2f, getHeight() / 2f + textBounds.height() / 2f, getPaint());
            } else {
                setEnabled(true);
                canvas.drawText(text, getWidth() / 2f, getHeight() / 2f + textBounds.height() / 2f, getPaint());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        textBounds = new Rect();
        getPaint().setTextAlign(Paint.Align.CENTER);
        // The fixed sample "10:10:10" provides a stable height for the time strings, so their
        // baseline does not shift from one second to the next.
        getPaint().getTextBounds("10:10:10", 0, 8, textBounds);
    }
}
