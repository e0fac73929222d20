/*
 * Shows three icon buttons on the home screen and turns a tap on one into an analytics event plus
 * navigation. The constructor decodes the icons and lays out one hit rectangle per icon, using the
 * first icon's size and a 7dp gap. onMeasure, onDraw and onTouchEvent all read that same layout,
 * so it must stay consistent with the measured size.
 */
package com.dramenix.dragonmap.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.ui.main.MainActivity;
import com.dramenix.dragonmap.util.CommonUtil;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;

public class HomeMenuView extends View {

    private float hGap, vGap;
    private Bitmap[] bitmapArr;
    private RectF[] bitmapRectArr;
    private float itemW, itemH;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HomeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hGap = CommonUtil.dip2px(context, 7);
        vGap = CommonUtil.dip2px(context, 7);

        bitmapArr = new Bitmap[]{
                BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_home_compass),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_home_skin),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_home_question),
        };

        // Every slot's size comes from the first icon. The other icons are drawn at their own size
        // but hit-tested with this one.
        itemW = bitmapArr[0].getWidth();
        itemH = bitmapArr[0].getHeight();

        bitmapRectArr = new RectF[bitmapArr.length];
        float curX = 0, curY = 0;
        // The rectangles come out left to right in one row at y = 0: x = 0, then itemW + hGap,
        // then 2 * (itemW + hGap).
        for (int i = 0; i < bitmapArr.length; i++) {
            bitmapRectArr[i] = new RectF(curX, curY, curX + itemW, curY + itemH);
            if (i == 3) {
                curY = vGap + itemH;
                curX = 0;
            } else {
                curX += itemW + hGap;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = -1;
            // The loop does not stop at a match, so the last containing rectangle wins. With a
            // positive gap the rectangles never overlap.
            for (int i = 0; i < bitmapRectArr.length; i++) {
                if (bitmapRectArr[i].contains(event.getX(), event.getY())) {
                    index = i;
                }
            }
            // Taps in a gap or outside every icon do nothing but are still consumed.
            if (index == -1) return true;
            switch (index) {
                case 0:
                    AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_HOME, AnalyzeUtil.KEY_ACTION, "compass");
                    FullScreenActivity.toCompassActivity(getContext());
                    break;
                case 1:
                    AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_HOME, AnalyzeUtil.KEY_ACTION, "skin");
                    // The skin screen needs libGDX support. Without it only a toast is shown,
                    // after the event has already been logged.
                    if (MainActivity.supportLibGdx) {
                        CommonActivity.toSkinActivity(getContext());
                    } else {
                        Toast.makeText(getContext(), R.string.skin_not_support, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Index 2, the third icon, opens the book screen and sends no analytics event.
                default:
                    CommonActivity.toBookActivity(getContext());
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Matches the one-row layout: three slots and two gaps wide, one icon tall. The parent's
        // measure specs are ignored.
        int w = (int) (3 * itemW + 2 * hGap);
        int h = (int) (itemH);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < bitmapArr.length; i++) {
            canvas.drawBitmap(bitmapArr[i], bitmapRectArr[i].left, bitmapRectArr[i].top, paint);
        }
    }
}
