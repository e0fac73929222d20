/*
 * Paints the ruler's tick marks across the configured width, labelling each whole unit. By those
 * labels, cm ticks are millimetre steps and inch ticks are 1/16-inch steps. Direction right, or
 * any unrecognised value, counts from the left edge, while left counts from the right edge with a
 * negative step. Every draw reads unit, direction and sizes from RulerConfig again, and the fields
 * act only as scratch state for the current loop.
 */
package com.dramenix.dragonmap.ui.discover.tool.ruler;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 刻度线
 * 渲染刻度和间距（竖线）
 * 支持正反面切换
 * 支持动态单位切换
 * 被 MainSurfaceView 中的 drawFrame 调用
 */
public class TickPainter implements RulerComponent {

    private float position;             // 刻度位置
    private int tickIndex;              // 当前绘制到第几个刻度
    private float tickHeight;           // 刻度线高度
    private float lineTop;              // 刻度条的 顶Y坐标
    private float lineEndX;             // 刻度条 最后的X坐标
    private int tickColor;           // 刻度数字颜色

    /**
     * 构造方法：初始化第一个刻度的位置、顶端 y 坐标、
     * 刻度线的高度，以及刻度数字的颜色（蓝色）
     */
    public TickPainter() {
        position = 0;
        lineTop = 0;
        lineEndX = 0;
        // Overwritten at the start of every tick loop, so this value only matters before the first
        // draw.
        tickHeight = this.getWidth() / 12;
        tickColor = Color.BLUE;
    }

    /**
     * 厘米刻度绘制
     *
     * @param  canvas 画布
     * @param  paint 画笔对象
     * @param  direction 尺子方向
     */
    private void drawCmTicks(Canvas canvas, Paint paint, String direction) {
        float start, end, step;

        // 确定起点（start）、终点（end）和步进值（step）
        if ("ruler_direction_right".equals(direction)) {
            start = 0;
            end = this.getWidth();
            step = this.getCmScale();      // 厘米：如果是 cm 单位，刻度之间距离=cmScale;
        } else if ("ruler_direction_left".equals(direction)) {
            start = this.getWidth();
            end = 0;
            step = -this.getCmScale();
        } else {                      // 其他方向
            start = 0;
            end = this.getWidth();
            step = this.getCmScale();
        }

        // lineEndX starts equal to position and moves with it after each step. Every tick is
        // therefore a vertical line from y 0 down to tickHeight.
        position = start;                  // 初始化position
        lineTop = 0;
        lineEndX = start;
        tickHeight = this.getWidth() / 12; // 长刻度高度
        tickIndex = 0;
        // 绘制刻度
        while ((step > 0) ? position < end : position > end) {
            // 第一个刻度和每10个刻度画长刻度线并标数字，其他为短刻度线
            if (tickIndex % 10 == 0 || position == start) {
                // Index 0 and every tenth tick are full length, width/12, with a label one
                // cm-scale step to the right. The label is 0 at index 0, 1cm at index 10, and then
                // 2, 3 and so on from the integer division tickIndex / 10.
                tickHeight = this.getWidth() / 12;
                paint.setColor(tickColor);

                if (tickIndex == 10) {
                    canvas.drawText("1cm", position + this.getCmScale(), tickHeight, paint);   // 文字提醒
                } else {
                    canvas.drawText(String.valueOf(tickIndex / 10), position + this.getCmScale(), tickHeight, paint);  // 画 2,3 etc.
                }
                // Only the label text uses tickColor; the line itself is drawn in black.
                paint.setColor(Color.BLACK);
            } else if (tickIndex % 5 == 0) {       // else if 每5个刻度中等刻度线
                // Every fifth tick that is not a multiple of ten is width/18, and the rest are
                // width/24. At width 1080 that is 60 and 45 px, against 90 px for the long ticks.
                tickHeight = this.getWidth() / 18;
            } else {
                tickHeight = this.getWidth() / 24; // 短刻度线
            }

            // 画刻度线（x坐标开始，y顶坐标，x结束位置，y最高高度）
            canvas.drawLine(position, lineTop, lineEndX, tickHeight, paint);
            position += step;
            lineEndX = position;
            tickIndex++;
        }
    }

    /**
     * 绘制英寸刻度
     * @param canvas
     */
    private void drawInchTicks(Canvas canvas, Paint paint, String direction) {
        float start, end, step;

        // 1. 处理不同的方向
        if ("ruler_direction_right".equals(direction)) {
            start = 0;
            end = this.getWidth();
            // The loop below advances by 2 * step, so ticks are two inch-scale units apart.
            // Sixteen of them make the 32-unit inch that RulerScroller counts.
            step = this.getInchScale();  // 英寸：如果是 inch 单位，刻度之间的距离=2*inchScale
        } else if ("ruler_direction_left".equals(direction)) {
            start = this.getWidth();
            end = 0;
            step = -this.getInchScale();
        } else {                      // 所有其他方向，都适用如下
            start = 0;
            end = this.getWidth();
            step =this.getInchScale(); // 英寸：如果是 inch 单位，刻度之间的距离=2*inchScale
        }

        position = start;                         // 初始化position为起点
        lineTop = 0;
        lineEndX = start;
        tickHeight = this.getWidth() / 12;   // 长刻度高度
        tickIndex = 0;
        // 2. 画刻度线
        while ((step > 0) ? position < end : position > end) {

            // 3. 所有的 刻度线高度(长度)
            tickHeight = this.getWidth() / 36;

            // 4. 如果当前 刻度位置可以被2整除，则设置刻度线的高度
            if (tickIndex % 2 == 0) {
                // The tests run from the smallest divisor to the largest, so the largest matching
                // power of two sets the height. Index 24 passes %2, %4 and %8 but not %16, ending
                // at width/18, and odd indices keep width/36.
                tickHeight = this.getWidth() / 30;
            }

            // 5. 如果当前 刻度位置可以被4整除，则设置刻度线的高度
            if (tickIndex % 4 == 0) {
                tickHeight = this.getWidth()/ 24;
            }

            // 6. 如果当前 刻度位置可以被8整除，则设置刻度线的高度
            if (tickIndex % 8 == 0) {
                tickHeight = this.getWidth() / 18;
            }

            // 7. 整数刻度的时候标记高度
            if (tickIndex % 16 == 0) {
                tickHeight = this.getWidth() / 12;
                paint.setColor(tickColor);
                if (tickIndex == 16) {
                    // The label sits one cm-scale step to the right of the tick, as in
                    // drawCmTicks.
                    canvas.drawText("1inch",position + this.getCmScale(), tickHeight, paint); // 文字提醒
                } else {
                    canvas.drawText(String.valueOf(tickIndex / 16), position  + this.getCmScale(), tickHeight, paint); // 每隔一些距离，画一个数字英寸
                }
                paint.setColor(Color.BLACK);
            }

            // 8. 画刻度线，根据计算的高度设置
            canvas.drawLine(position, lineTop, lineEndX, tickHeight, paint);
            // At inch scale 10, this gives a tick every 20 px and a labelled inch every 320 px.
            position += 2 * step;
            lineEndX = position;
            tickIndex++;
        }
    }

    // 绘制刻度线
    public void draw(Canvas canvas, Paint paint) {
        paint.setColor(Color.BLACK);                                                                                   // 尺子刻度和刻度数字字体颜色（黑色）
        // Text size, stroke and shadow are set on every draw because RulerScroller and ResultLabel
        // changed the shared Paint in the previous frame.
        paint.setTextSize(this.getWidth() / 38);                                                               // 尺子刻度线旁边字体大小
        paint.setStrokeWidth(this.getWidth() / 1920);                                                          // 绘制刻度线的宽度
        paint.setShadowLayer(this.getWidth()/960, this.getWidth()/1920, this.getWidth()/1920, Color.GRAY);     // 字体阴影设置，参数（模糊半径，水平偏移量，垂直偏移量，阴影颜色）

        // 根据不同的单位，画相应的刻度
        if ("cm".equals(this.getUnit())) {
            drawCmTicks(canvas, paint, getDirection()); // 绘制厘米刻度
        } else if ("inch".equals(this.getUnit())) {
            drawInchTicks(canvas, paint, getDirection());
        }
        // Clearing the shadow keeps it off RulerScroller's line, which is drawn next with the same
        // Paint.
        paint.setShadowLayer(0,0,0, Color.WHITE);                  // 阴影设置（去除阴影/清除阴影层模式）
    }


    public void update() {

    }

    /**
     * 绘制刻度需要的参数：
     *      unit      -- 单位（cm/inch）
     *      direction -- 朝向标志尺子的方向
     *      width     -- 宽度，决定刻度范围和刻度线长度
     *      inchScale -- 英寸刻度间距
     *      cmScale   -- 厘米刻度间距，也用作刻度数字的偏移
     */
    public String getUnit() {
        return RulerConfigAccess.getUnit(this);
    }
    public String getDirection() {
        return RulerConfigAccess.getDirection(this);
    }
    public float getWidth() {
        return RulerConfigAccess.getWidth(this);
    }
    public float getInchScale() { return RulerConfigAccess.getInchScale(this); }
    public float getCmScale() { return RulerConfigAccess.getCmScale(this); }
}
