/*
 * Draws a red crosshair across the view, with one horizontal and one vertical line that cross at
 * the centre and run the full width and height. The stroke width starts at 5 pixels and can be
 * changed at runtime.
 */
package com.dramenix.dragonmap.ui.home.source.tool.gossip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 在视图中心绘制十字线
 */
public class GossipLineView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GossipLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(5f);
    }

    /**
     * invalidate() forces onDraw to run again, so the new width shows at once instead of on the
     * next unrelated redraw.
     */
    public void setStrokeWidth(int strokeWidth) {
        paint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both lines pass through the centre. In a 200×100 view, the horizontal line runs at y=50
        // from x=0 to 200, and the vertical line runs at x=100 from y=0 to 100.
        canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, paint);
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
