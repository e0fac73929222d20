/*
 * Draws a user's level as a small badge. bindUser picks the badge bitmap and label from isVip,
 * onSizeChanged rebuilds the background rectangle, and onDraw paints the background, the badge and
 * the label. Nothing is drawn until bindUser has run.
 */
package com.dramenix.dragonmap.ui.me.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.user.User;
import app.support.AppUtils;

/**
 * 自定义绘制用户等级（普通/会员）：左侧图标，右侧文字。
 */
public class VIPStateView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF bounds;
    private Bitmap vipBadge;
    private String vipText;
    private float cornerRadius;
    private int backgroundColor;

    public VIPStateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(AppUtils.dp2px(context, 10));

        backgroundColor = Color.parseColor("#66010101");
        cornerRadius = AppUtils.dp2px(context, 2);
    }

    public void bindUser(User user) {
        // The bitmap and the label are both chosen from isVip, so they always match. Calling again
        // with another user replaces both and redraws.
        vipBadge = BitmapFactory.decodeResource(getResources(), user.isVip() ? R.drawable.ic_vip_tag : R.drawable.ic_vip_common_tag);

        vipText = getResources().getString(user.isVip() ? R.string.user_level_vip : R.string.user_level_common);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (vipBadge == null) {
            return;
        }

        paint.setColor(this.backgroundColor);
        canvas.drawRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, paint);

        paint.setColor(Color.WHITE);

        // The badge starts at x 0 while the background begins 16dp in, so the badge can reach past
        // the background's left edge.
        canvas.drawBitmap(vipBadge, 0, getHeight() / 2f - vipBadge.getHeight() / 2f, paint);

        // The label's center is the badge width plus the remaining width divided by 2.3, which is
        // left of the middle of that space. For a width of 200 and a badge 40 wide, that is 40 +
        // 160 / 2.3, about 109.6, against 120 at the true middle.
        canvas.drawText(vipText, vipBadge.getWidth() + (getWidth() - vipBadge.getWidth()) / 2.3f, getHeight() / 2f + paint.getTextSize() / 3f, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 背景左侧留出 16dp
        this.bounds = new RectF(AppUtils.dp2px(getContext(), 16), 0, getWidth(), getHeight());
    }
}
