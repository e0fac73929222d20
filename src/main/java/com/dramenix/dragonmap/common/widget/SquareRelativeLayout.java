/*
 * RelativeLayout measured with its width spec for both dimensions, so an exact width gives an
 * equal height. Layout inflation builds it through the (Context, AttributeSet) constructor.
 */
package com.dramenix.dragonmap.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 正方形 layout
 */
public class SquareRelativeLayout extends RelativeLayout {
    // 高度使用宽度的测量值，保持正方形
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    protected SquareRelativeLayout() {
        super(null);
    }

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
