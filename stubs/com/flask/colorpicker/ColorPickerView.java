// Stand-in for com.github.QuadFlask:colorpicker (com.flask.colorpicker), which Maven Central does
// not serve: a plain view that draws a hue/saturation wheel of dots and reports the touched colour.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    public interface OnColorChangedListener {
        void onColorChanged(int selectedColor);
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int selectedColor);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnColorChangedListener> changedListeners = new ArrayList<>();
    private final List<OnColorSelectedListener> selectedListeners = new ArrayList<>();
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setRenderer(WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        invalidate();
    }

    /**
     * The updateText flag is ignored here, whereas the library also writes the colour into a
     * linked text field when it is true.
     */
    public void setInitialColor(int color, boolean updateText) {
        selectedColor = color;
        invalidate();
    }

    public void setColor(int color, boolean callback) {
        selectedColor = color;
        invalidate();
        if (callback) {
            for (OnColorChangedListener l : changedListeners) {
                l.onColorChanged(color);
            }
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        changedListeners.add(listener);
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        selectedListeners.add(listener);
    }

    /**
     * Colour at distance ring (0 = centre, density-1 = rim) and angle step i of the wheel.
     */
    private int colorAt(int ring, int step, int steps) {
        float hue = 360f * step / steps;
        float sat = (float) ring / (density - 1);
        return Color.HSVToColor(new float[]{hue, sat, 1f});
    }

    private int stepsOf(int ring) {
        return Math.max(1, ring * 6);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width == 0) {
            width = 600;
        }
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float ringStep = radius / density;
        float dot = ringStep / 2f;
        for (int ring = 0; ring < density; ring++) {
            int steps = stepsOf(ring);
            for (int i = 0; i < steps; i++) {
                double angle = 2 * Math.PI * i / steps;
                float x = (float) (cx + ring * ringStep * Math.cos(angle));
                float y = (float) (cy + ring * ringStep * Math.sin(angle));
                paint.setColor(colorAt(ring, i, steps));
                canvas.drawCircle(x, y, wheelType == WHEEL_TYPE.FLOWER ? dot * (0.5f + 0.5f * ring / density) : dot, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        if (radius <= 0) {
            return true;
        }
        float dx = event.getX() - cx;
        float dy = event.getY() - cy;
        int ring = Math.min(density - 1, Math.round((float) Math.hypot(dx, dy) / (radius / density)));
        int steps = stepsOf(ring);
        double angle = Math.atan2(dy, dx);
        if (angle < 0) {
            angle += 2 * Math.PI;
        }
        int step = (int) Math.round(angle / (2 * Math.PI) * steps) % steps;
        setColor(colorAt(ring, step, steps), true);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (OnColorSelectedListener l : selectedListeners) {
                l.onColorSelected(selectedColor);
            }
        }
        return true;
    }
}
