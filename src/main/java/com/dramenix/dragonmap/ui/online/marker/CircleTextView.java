/*
 * A text view that paints a filled circle of a styled colour at its left edge, centred vertically,
 * over the normal text drawing.
 */
package com.dramenix.dragonmap.ui.online.marker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.util.DensityUtils;

/**
 * 在左侧绘制一个颜色圆点的文本控件
 */
public class CircleTextView extends AppCompatTextView {

    private Paint paint; // 画笔
    private float radius;
    private int color; // 颜色

    public CircleTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleTextView);
        if (a != null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Index 0 is the first attribute of the CircleTextView styleable; without it the dot
            // is opaque black.
            color = a.getColor(0, 0xFF000000);
            a.recycle();
        }
        radius = DensityUtils.dpToPx(context, 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(color);
        // The centre x equals the radius, so the 4 dp dot touches the left edge and spans x from 0
        // to 8 dp.
        canvas.drawCircle(radius, getHeight() / 2f, radius, paint);
    }
}
