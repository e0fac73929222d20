/*
 * Shows whether the user is VIP: a status icon at the left, over a translucent rounded panel with
 * a matching label. setUser picks the icon and the text from user.isVip() and triggers a redraw.
 * Until then onDraw draws nothing.
 */
package com.dramenix.dragonmap.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.user.User;
import com.dramenix.dragonmap.util.CommonUtil;

public class HomeVIPStateView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private int bgColor;
    private float borderRadius;
    private String text;
    private RectF rect;

    public HomeVIPStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(CommonUtil.dip2px(context, 10));
        bgColor = Color.parseColor("#66010101");
        borderRadius = CommonUtil.dip2px(context, 2);
    }

    public void setUser(User user) {
        bitmap = BitmapFactory.decodeResource(getResources(), user.isVip() ? R.drawable.ic_is_vip : R
                .drawable.ic_not_vip);
        text = getResources().getString(user.isVip() ? R.string.home_is_vip : R.string.home_not_vip);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The panel starts 16dp in, so the icon drawn at x = 0 sticks out past its left edge.
        rect = new RectF(CommonUtil.dip2px(getContext(), 16), 0, getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        paint.setColor(bgColor);
        canvas.drawRoundRect(rect, borderRadius, borderRadius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, getHeight() / 2 - bitmap.getHeight() / 2, paint);
        // The label is centered at bitmapWidth + (width - bitmapWidth) / 2.3. For a 200px view
        // with a 40px icon that gives 40 + 160 / 2.3 ≈ 109.6. The baseline is lowered by a third
        // of the text size to center it vertically.
        canvas.drawText(text, bitmap.getWidth() + (getWidth() - bitmap.getWidth()) / 2.3f,
                getHeight() / 2f + paint
                        .getTextSize() / 3,
                paint);
    }
}
