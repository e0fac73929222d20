/*
 * Ruler screen built on the drawing loop of its base class. Each frame clears to light grey, draws
 * the marks, the sliding scale and the line measurer in that order, and then advances them. Touch
 * events go to the scale and the measurer. Every RulerSettings value is read from RulerUtils for
 * this view.
 */
package com.dramenix.dragonmap.ui.home.tool.ruler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

/**
 * 视图实现类
 */
public class MainSurfaceView extends BaseSurfaceView implements RulerSettings {

    public RulerMarks rulerMarks;

    public RulerScale rulerScale;

    public LineMeasurer lineMeasurer;

    private final int backgroundColor = Color.parseColor("#EDEDED");

    public MainSurfaceView(Context context, AttributeSet set) {
        super(context, set);
        // The base class runs its own private initView first; this one is also private, so both
        // run and neither overrides the other.
        initView();
    }

    private void initView() {
        rulerMarks = new RulerMarks();
        if ("cm".equals(getUnit())) {
            // The scale length is 60 times the cm factor, e.g. a factor of 10 gives 600, and its
            // second argument is half the view height. For any unit other than cm or inch,
            // rulerScale stays null.
            rulerScale = new RulerScale((Activity) getContext(), 60 * getCmFactor(), getViewHeight() / 2);
        } else if ("inch".equals(getUnit())) {
            rulerScale = new RulerScale((Activity) getContext(), 32 * getInchFactor(), getViewHeight() / 2);
        }
        lineMeasurer = new LineMeasurer(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rulerScale.onTouchEvent(event);
        lineMeasurer.onTouchEvent(event);
        // Returning true keeps the rest of each gesture coming to this view. These calls run on
        // the UI thread, while drawing and updating run on the draw thread.
        return true;
    }

    @Override
    public void drawContent(@NonNull Canvas canvas, @NonNull Paint paint) {
        canvas.drawColor(backgroundColor);
        rulerMarks.draw(canvas, paint);
        rulerScale.draw(canvas, paint);
        lineMeasurer.draw(canvas, paint);
    }

    @Override
    public void updateContent() {
        rulerMarks.update();
        // The scale is updated before the measurer reads its scroll offset, so both use the same
        // frame's position.
        rulerScale.update();
        lineMeasurer.update(rulerScale.getScrollOffset());
    }

    @Override
    public String getUnit() {
        return RulerUtils.getUnit(this);
    }

    @Override
    public float getRulerOffset() {
        return RulerUtils.getRulerOffset(this);
    }

    @Override
    public float getScale() {
        return RulerUtils.getScale(this);
    }

    @Override
    public float getInchFactor() {
        return RulerUtils.getInchFactor(this);
    }

    @Override
    public float getViewHeight() {
        return RulerUtils.getViewHeight(this);
    }

    @Override
    public float getCmFactor() {
        return RulerUtils.getCmFactor(this);
    }

    @Override
    public String getDirection() {
        return RulerUtils.getDirection(this);
    }

    @Override
    public float getMinSize() {
        return RulerUtils.getMinSize(this);
    }
}
