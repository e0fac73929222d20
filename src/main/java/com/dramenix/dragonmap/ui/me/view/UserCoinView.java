/*
 * Draws a user's gold balance on a rounded background: a coin bitmap on the left, the amount
 * centered, and a second icon at the right edge. bindUser decodes both bitmaps and stores the
 * text, and onSizeChanged keeps the background rectangle matching the view size. onDraw paints
 * nothing until bindUser has run.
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

public class UserCoinView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap coinIcon;
    private Bitmap endIcon;
    private String goldText;
    private RectF bounds;
    private int backgroundColor;
    private float cornerRadius;

    public UserCoinView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        paint.setTextSize(AppUtils.dp2px(context, 12));
        backgroundColor = Color.parseColor("#8C171717");
        cornerRadius = AppUtils.dp2px(context, 100);

        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void bindUser(User user) {
        coinIcon = BitmapFactory.decodeResource(getResources(), R.drawable.bg_recharge_coin);
        endIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_recharge);

        goldText = String.valueOf(user.getGold());

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before bindUser the bitmaps and the text are null, so nothing is drawn.
        if (coinIcon == null) {
            return;
        }

        paint.setColor(this.backgroundColor);
        canvas.drawRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, paint);

        paint.setColor(Color.WHITE);

        // This one inset, taken from the end icon's height, is the coin's left margin and the end
        // icon's right margin and top offset, which centers the end icon vertically. For a height
        // of 60 and an icon 36 high it is 12.
        float paddingX = (getHeight() - endIcon.getHeight()) / 2f;

        canvas.drawBitmap(coinIcon, paddingX, getHeight() / 2f - coinIcon.getHeight() / 2f, paint);

        canvas.drawBitmap(endIcon, getWidth() - endIcon.getWidth() - paddingX, paddingX, paint);

        // Center alignment puts the text's middle at the view's horizontal center. Adding a third
        // of the text size to half the height lowers the baseline so the text sits roughly
        // centered.
        canvas.drawText(goldText, getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3f, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Bounds follow the current size; a later resize updates the rectangle.
        if (this.bounds == null) {
            this.bounds = new RectF(0, 0, w, h);
        } else {
            this.bounds.set(0, 0, w, h);
        }
    }
}
