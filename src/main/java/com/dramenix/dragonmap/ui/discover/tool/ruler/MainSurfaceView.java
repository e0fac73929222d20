/*
 * Builds the ruler screen from a tick painter, a draggable slider and a result label, all driven
 * by the base render loop. Each frame paints the background and then the three parts in that
 * order, so later parts draw over earlier ones. After the frame, update copies the slider's
 * reading into the label. Touches go to the slider first and then to the label.
 */
package com.dramenix.dragonmap.ui.discover.tool.ruler;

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
 * 标尺叠加层
 * 直接包含所有标尺组件：
 * 刻度绘制(TickPainter)
 * 滑动和吸附(RulerScroller)
 * 结果显示(ResultLabel)
 */
public class MainSurfaceView extends DrawingSurfaceView implements RulerComponent {

    private final int backgroundColor = Color.parseColor("#EDEDED");

    public TickPainter tickPainter;
    public RulerScroller scroller;
    public ResultLabel resultLabel;

    public MainSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the base constructor's own init. Both methods are private, so neither
        // replaces the other and both run.
        init();
    }

    private void init() {
        this.tickPainter = new TickPainter(); // 刻度绘制
        // The slider starts 60 cm-scale steps from the left (6 cm by the tick labels) or 32
        // inch-scale steps (1 inch), with its end at half the configured height. The unit must be
        // cm or inch here, since drawFrame, update and onTouchEvent use scroller unconditionally.
        if ("cm".equals(getUnit())) { // 根据单位和屏幕宽度创建 滑动和吸附 实例（视觉起点x, 视觉终点y）
            this.scroller = new RulerScroller(((Activity) getContext()), 60.0f * getRulerCmScale(), getRulerWidth() / 2.0f);
        } else if ("inch".equals(getUnit())) {
            this.scroller = new RulerScroller(((Activity) getContext()), 32.0f * getRulerInchScale(), getRulerWidth() / 2.0f);
        }
        this.resultLabel = new ResultLabel(this);  // 结果显示
    }

    @Override
    public void drawFrame(@NonNull Canvas canvas, @NonNull Paint paint) {
        canvas.drawColor(backgroundColor); // 背景颜色
        tickPainter.draw(canvas, paint); // 调用刻度器 draw()
        scroller.draw(canvas, paint);    // 调用滑动器 draw()
        resultLabel.draw(canvas, paint); // 调用结果标签 draw()
    }

    @Override
    public void update() {
        tickPainter.update();
        scroller.update();
        // Runs on the render thread after drawFrame, so the text drawn in a frame is the value set
        // after the previous frame.
        resultLabel.setText(scroller.getDisplayText());
    }

    public String getUnit() {
        return RulerConfigAccess.getUnit(this);
    }

    public float getRulerWidth() {
        // Returns the configured height, not the width. The constructor passes half of it as the
        // slider's end Y.
        return RulerConfigAccess.getHeight(this);
    }

    public float getRulerInchScale() {
        return RulerConfigAccess.getInchScale(this);
    }

    public float getRulerCmScale() {
        return RulerConfigAccess.getCmScale(this);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        scroller.onTouch(event);
        resultLabel.handleTouch(event);
        // Returning true keeps this view receiving the MOVE and UP events of the same gesture.
        return true;
    }

}
