/*
 * Image view for a source tab that overlays a label bar across its bottom: translucent black
 * normally and a more opaque colour when highlighted, with the label centred in white text.
 * setHighlighted redraws at once, while setLabel only shows on the next draw.
 */
package com.dramenix.dragonmap.ui.home.map;

import app.support.AppUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;

public class MapSourceView extends androidx.appcompat.widget.AppCompatImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String label;
    private Rect labelRect;
    private boolean highlighted;
    private int textHeight;
    public MapSourceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(context.getResources().getDimension(R.dimen.extra_small_text_size));
        Rect bounds = new Rect();
        // Measures text height once from a single Chinese character and uses it to centre labels
        // vertically.
        paint.getTextBounds("我", 0, 1, bounds);
        textHeight = bounds.height();
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        invalidate();
    }

    public void setLabel(String name) {
        this.label = name;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (label == null) {
            return;
        }
        // The 26dp bar is sized from the view's dimensions at first draw and reused on every later
        // draw.
        if (labelRect == null) {
            int labelRectHeight = AppUtils.dp2px(App.getInstance(), 26);
            labelRect = new Rect(0, getHeight() - labelRectHeight, getWidth(), getHeight());
        }
        paint.setColor(highlighted ? 0xE62D62EF : 0x66000000);
        canvas.drawRect(labelRect, paint);
        paint.setColor(Color.WHITE);
        // The baseline is the bar centre plus textHeight/2.5. For example, with the bar top at
        // 100, a bar height of 78px and textHeight 30, this gives 100 + 39 + 12 = 151.
        canvas.drawText(label, getWidth() / 2f, labelRect.top + labelRect.height() / 2f + textHeight / 2.5f, paint);
    }
}
