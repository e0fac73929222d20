/*
 * Draws the measured reading as text near the bottom-left corner and copies it to the clipboard
 * when a press lands on that text. draw paints the string and then records its bounds with the
 * same paint. handleTouch tests presses against the bounds from the latest draw, so the hit box
 * follows the current text and size.
 */
package com.dramenix.dragonmap.ui.discover.tool.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.Toast;

import com.dramenix.dragonmap.R;

import app.map.ToastHelper;

/**
 * 结果显示
 * 根据滑块位置显示量测结果（例如：8.4cm）
 * 实现点击文字复制功能
 * 配合 RulerScroller 计算和显示结果
 * 被 MainSurfaceView 中的 onTouchEvent(MotionEvent event) 调用
 */
public class ResultLabel implements RulerComponent {

    private String text;
    private float textX;
    private float textY;
    private Rect textBounds;
    private Context appContext;

    /**
     * 构造方法：初始化文字位置、内容和文字区域
     */
    public ResultLabel(MainSurfaceView drawingView) {
        appContext = drawingView.getContext().getApplicationContext();
        // The baseline sits 1/20 of the width from the left and 19/20 of the height from the top.
        // With a 1080 by 1920 config that is x 54, y 1824.
        textX = this.getWidth() / 20f * 1;
        textY = this.getHeight() / 20f * 19;
        text = "";
        textBounds = new Rect();
    }

    /**
     * 渲染字体
     */
    public void draw(Canvas canvas, Paint paint) {
        paint.setColor(Color.BLACK);                                                                                // 字体颜色（黑色）
        // Set on every draw because the shared Paint still carries TickPainter's smaller text size
        // from earlier in the frame.
        paint.setTextSize(this.getWidth() / 22);                                                            // 字体大小
        paint.setShadowLayer(this.getWidth()/960, this.getWidth()/1920, this.getWidth()/1920, Color.GRAY);  // 字体阴影设置，参数（模糊半径，水平偏移量，垂直偏移量，阴影颜色）
        canvas.drawText(text, textX, textY, paint);                                                                 // 画测量结果到 canvas 指定位置
        paint.setShadowLayer(0,0,0, Color.WHITE);                                     // 阴影设置（去除阴影/清除阴影层模式）
        // Measured after drawing with the same size, so handleTouch's box matches what was drawn.
        // Until the first draw the Rect is empty.
        RulerUtils.measureText(text, paint, textBounds);                                                            // 获取测量结果区域
    }

    /**
     * 拿到画布高度
     */
    public float getHeight() {
        return RulerConfigAccess.getHeight(this);
    }

    /**
     * 拿到画布宽度
     */
    public float getWidth() {
        return RulerConfigAccess.getWidth(this);
    }

    /**
     * 设置显示文字
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * 具体的触摸逻辑处理
     */
    public void handleTouch(MotionEvent event) {
        float x = event.getX();  // 获取触摸点的 x 坐标
        float y = event.getY();  // 获取触摸点的 y 坐标
        if (event.getAction() == MotionEvent.ACTION_DOWN) {    // 如果触地事件（按下）
            // 如果触摸坐标点在文字区域内，则复制文本（方便粘贴）
            if (x >= this.textX && x <= this.textX + textBounds.width() && y <= this.textY && y >= this.textY - textBounds.height()) {
                // The press fell inside a box reaching from textX right by the text width, and
                // from the baseline textY up by the text height, because drawText's y is the
                // baseline. The toast appears only when the copy reports success.
                boolean copyResult = RulerUtils.copyToClipboard(appContext, text); // 复制到剪切板
                if (copyResult) {
                    ToastHelper.makeText(appContext, RulerUtils.getString2(appContext, R.string.tool_length_copy_clipboard), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
