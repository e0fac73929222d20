/*
 * Draws an 8dp-wide filled circle against the left edge of the text view, centred vertically. The
 * colour is read once from the CircleTextView styleable in the constructor and reused on every
 * draw.
 */
package com.dramenix.dragonmap.ui.home.online;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dramenix.dragonmap.R;
import app.support.AppUtils;

/**
 * TextView that draws a small filled circle at its left edge, vertically centered.
 */
public class CircleTextView extends AppCompatTextView {

    /** 画笔 */
    private                 Paint            mPaint;
    /** 圆的颜色 */
    private int     mCircleColor;
    /**
     * Circle radius in pixels. It is also used as the x of the centre, so the circle's left side
     * sits exactly on the view's left edge.
     */
    private float radius;

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only the first attribute of the CircleTextView styleable is read, and black is the
        // fallback when it is not set.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleTextView);
        if (a != null) {
            // 初始化画笔
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // 获取圆的颜色
            mCircleColor = a.getColor(0, Color.BLACK);
            // The TypedArray is released right after its single read.
            a.recycle();
        }
        // Converted from 4dp once, so the circle keeps the same physical size on every screen
        // density.
        radius = AppUtils.dp2px(context, 4.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn first, so the circle is painted on top of anything in the left
        // 2×radius pixels. Padding has to leave room for it.
        super.onDraw(canvas);
        // 设置画的颜色
        mPaint.setColor(mCircleColor);
        // 画圆
        canvas.drawCircle(radius, getHeight() / 2.0f, radius, mPaint);
    }
}
