/*
 * Draws the user's coin balance as a pill: a translucent rounded background, a coin icon on the
 * left, a plus icon on the right and the gold amount centered between them. Nothing is drawn until
 * setUser supplies the icons and the text. The background rectangle is rebuilt in onSizeChanged
 * from the current size.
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

public class HomeUserCoinView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String curRemainingCoin;
    private int bgColor;
    private float borderRadius;
    private RectF rect;
    private Bitmap coinBitmap;
    private Bitmap plusBitmap;

    public HomeUserCoinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(CommonUtil.dip2px(context, 12));
        bgColor = Color.parseColor("#66040404");
        borderRadius = CommonUtil.dip2px(context, 2);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setUser(User user) {
        // Both icons are decoded here rather than in the constructor, so the coinBitmap check in
        // onDraw also guarantees plusBitmap and the text are set.
        coinBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_home_coin);
        plusBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_home_plus);
        // The gold value is turned into text at call time, so a later change needs another setUser
        // call.
        curRemainingCoin = user.getGold() + "";
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int horizontalGap = CommonUtil.dip2px(getContext(), 2);
        // The background is inset five gaps (10dp) on each side and half a gap at top and bottom.
        // This lets the edge icons overhang it.
        int verticalGap = horizontalGap / 2;
        rect = new RectF(horizontalGap * 5, verticalGap, getWidth() - horizontalGap * 5,
                getHeight() - verticalGap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (coinBitmap == null) return;

        paint.setColor(bgColor);
        canvas.drawRoundRect(rect, borderRadius, borderRadius, paint);

        paint.setColor(Color.WHITE);
        canvas.drawBitmap(coinBitmap, 0, getHeight() / 2 - coinBitmap.getHeight() / 2, paint);
        // The plus icon is vertically centered and kept as far from the right edge as from the
        // top.
        float plusLeftPadding = (getHeight() - plusBitmap.getHeight()) / 2f;
        canvas.drawBitmap(plusBitmap, getWidth() - plusBitmap.getWidth() - plusLeftPadding,
                plusLeftPadding, paint);
        // Center alignment, set in the constructor, centers the text on x. Adding a third of the
        // text size to the middle lowers the baseline so the digits sit roughly centered.
        canvas.drawText(curRemainingCoin, getWidth() / 2f,
                getHeight() / 2f + paint.getTextSize() / 3, paint);
    }
}
