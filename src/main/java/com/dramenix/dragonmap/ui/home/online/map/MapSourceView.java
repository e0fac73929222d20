/*
 * Map source card: an image view that overlays a 26 dp band across its bottom and centres the
 * source name in white on it. The band uses one colour when active and 40% black otherwise;
 * setActive stores the flag and invalidates, while setSourceName only stores the name, which
 * appears on the next draw.
 */
package com.dramenix.dragonmap.ui.home.online.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import app.support.AppUtils;

public class MapSourceView extends AppCompatImageView {
    private Paint textPaint;
    private Rect bounds;
    private String sourceName;
    private boolean active;
    private int textHeight;

    public MapSourceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.text_size_special_14));

        // 因为下面要上下垂直居中对齐文字，所以获取文字高度
        Rect textBounds = new Rect();
        // One glyph is measured once at construction and reused for every name, so the vertical
        // centring is tuned to this text size.
        textPaint.getTextBounds("我", 0, 1,
                textBounds);
        textHeight = textBounds.height();
    }

    public void setActive(boolean active) {
        this.active = active;
        invalidate();
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Until a name is set only the image is drawn.
        if (sourceName == null) return;

        // The band is computed at the first draw and cached, so it keeps the size the view had
        // then; e.g. a 100 px tall view at 3x density gives 26 dp = 78 px and a band from y 22 to
        // 100.
        if (bounds == null) {
            // 坐标系原点在左上，(0, h-d) 是矩形左上点，(w, h) 右下点
            int recHeight = AppUtils.dp2px(App.getInstance(), 26);
            bounds = new Rect(0, getHeight() - recHeight, getWidth(), getHeight());
        }

        // The one Paint is reused: first the band colour, then white for the text.
        textPaint.setColor(active ? 0xe62d62ef : 0x66000000);
        /* 绘制文字矩形 */
        canvas.drawRect(bounds, textPaint);

        textPaint.setColor(Color.WHITE);
        /* y 上下垂直居中对齐 */
        canvas.drawText(sourceName,
                getWidth() / 2f, (bounds.top + bounds.height() / 2f + textHeight / 2.5f),
                textPaint);
    }
}
