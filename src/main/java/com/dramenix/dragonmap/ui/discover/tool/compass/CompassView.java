/*
 * Draws a square compass: a fixed red triangle at the top, a rotated dial with a tick every 5°,
 * numbers every 30° and the four main letters, and the heading text in the middle. updateRotation
 * normalises and stores the azimuth, requests a redraw and pushes the new text to the listener.
 * onDraw and getHeadingText both read that stored value.
 */
package com.dramenix.dragonmap.ui.discover.tool.compass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Compass dial. updateRotation takes the azimuth in degrees (0 = north, clockwise); the dial turns
 * the other way so north on the dial points north, and the heading under the fixed red pointer is
 * shown in the middle and reported as text such as "东北 45°".
 */
public class CompassView extends View {
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
    private static final String[] MAIN_LABELS = {"北", "东", "南", "西"};

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path pointer = new Path();
    private float rotation;
    private OnTextChangedListener onTextChangedListener;

    public interface OnTextChangedListener {
        void onTextChanged(String text);
    }

    public CompassView(Context context) {
        this(context, null);
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickPaint.setColor(Color.DKGRAY);
        tickPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        pointerPaint.setColor(Color.RED);
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.onTextChangedListener = listener;
    }

    public float getCompassRotation() {
        return rotation;
    }

    /**
     * @param azimuth heading in degrees from the orientation sensor
     */
    public void updateRotation(float azimuth) {
        // Java's % keeps the sign of the dividend, so adding 360 and taking % again maps negatives
        // into range: -30 gives 330, and 370 gives 10.
        rotation = ((azimuth % 360) + 360) % 360;
        invalidate();
        if (onTextChangedListener != null) {
            onTextChangedListener.onTextChanged(getHeadingText());
        }
    }

    /**
     * The direction name and the whole degrees, e.g. 44.6 gives "东北 45°".
     */
    public String getHeadingText() {
        // Rounding can give 360 (359.6 rounds to 360), and % 360 turns it back into 0.
        int degree = Math.round(rotation) % 360;
        // Adding 22.5 centres each 45° sector on its name. For 45, (45 + 22.5) / 45 = 1.5 gives
        // index 1; for 350, 372.5 % 360 = 12.5 gives index 0.
        String direction = DIRECTIONS[(int) (((degree + 22.5f) % 360) / 45)];
        return direction + " " + degree + "°";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size = Math.min(width, height);
        // When one measure spec gives a size of 0, the larger size is used so the view does not
        // collapse to nothing.
        if (size == 0) {
            size = Math.max(width, height);
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        if (radius <= 0) {
            return;
        }
        // Fixed pointer at the top.
        pointer.reset();
        pointer.moveTo(cx, cy - radius - radius * 0.08f);
        pointer.lineTo(cx - radius * 0.05f, cy - radius + radius * 0.02f);
        pointer.lineTo(cx + radius * 0.05f, cy - radius + radius * 0.02f);
        pointer.close();
        canvas.drawPath(pointer, pointerPaint);

        canvas.save();
        // Turning the canvas by -rotation turns the dial against the heading, so at a heading of
        // 90 the east label sits under the pointer.
        canvas.rotate(-rotation, cx, cy);
        tickPaint.setStrokeWidth(radius * 0.01f);
        canvas.drawCircle(cx, cy, radius, tickPaint);
        textPaint.setTextSize(radius * 0.09f);
        for (int degree = 0; degree < 360; degree += 5) {
            float length = degree % 30 == 0 ? radius * 0.1f : radius * 0.05f;
            // Each tick and label is drawn at the top of the circle, then the canvas turns 5°
            // clockwise, so 72 steps go around the dial. restore undoes the total turn.
            canvas.drawLine(cx, cy - radius, cx, cy - radius + length, tickPaint);
            if (degree % 90 == 0) {
                textPaint.setColor(degree == 0 ? Color.RED : Color.BLACK);
                textPaint.setTextSize(radius * 0.15f);
                canvas.drawText(MAIN_LABELS[degree / 90], cx, cy - radius * 0.68f, textPaint);
                textPaint.setTextSize(radius * 0.09f);
                textPaint.setColor(Color.BLACK);
            } else if (degree % 30 == 0) {
                canvas.drawText(String.valueOf(degree), cx, cy - radius * 0.76f, textPaint);
            }
            canvas.rotate(5, cx, cy);
        }
        canvas.restore();

        textPaint.setTextSize(radius * 0.18f);
        // This is drawn after restore, so the heading text stays upright.
        canvas.drawText(getHeadingText(), cx, cy + radius * 0.06f, textPaint);
    }
}
