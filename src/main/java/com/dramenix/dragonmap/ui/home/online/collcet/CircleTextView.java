/*
 * Text view that draws a filled dot of radius 4 dp at its left edge, vertically centred, on top of
 * the normal text drawing; the dot colour comes from the first attribute of the CircleTextView
 * styleable and falls back to black.
 */
package com.dramenix.dragonmap.ui.home.online.collcet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.util.DisplayUtils;

public class CircleTextView extends AppCompatTextView {
    private int color;
    private float radius;
    private Paint paint;

    public CircleTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleTextView);
        if (typedArray!=null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // Index 0 is the first attribute declared in the CircleTextView styleable; if the
            // layout does not set it, getColor returns black.
            color = typedArray.getColor(0, Color.BLACK);

            typedArray.recycle();
        }

        // A 4 dp radius gives an 8 dp dot, and because the same value is the centre's x, the dot's
        // left edge sits on x = 0.
        radius = DisplayUtils.dp2px(context, 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dot is drawn after super, so it paints over any text at the same spot.
        super.onDraw(canvas);

        // 在左侧垂直居中处绘制圆点
        paint.setColor(color);
        canvas.drawCircle(radius, getHeight() / 2f, radius, paint);
    }
}
