/*
 * Holds the ruler's settings in one process-wide instance created when the class loads. These are
 * sizes in pixels, tick and snap spacings, and the unit and direction strings. Each setter returns
 * the same object so settings can be chained, and the ruler parts read the values through
 * RulerConfigAccess. Unset fields stay null or 0. TickPainter reads them on every draw, so changes
 * show on its next frame.
 */
package com.dramenix.dragonmap.ui.discover.tool.ruler;

public class RulerConfig {

    /**
     * Compared against the strings cm and inch by the ruler parts. Any other value draws no ticks
     * and gives an empty reading.
     */
    private String unit;        // 长度单位（cm/inch）
    private String direction;   // 朝向标志尺子的方向
    private float height;       // 画布的高度
    private float width;        // 画布的宽度
    private float margin;       // 边际的值
    private float tickSpacing;  // 英寸吸附间距
    private float start;        // 厘米吸附间距
    private float inchScale;    // 英寸（尺子刻画）
    private float cmScale;      // 厘米（尺子刻画）

    /**
     * Never reassigned, so every getInstance call returns this object and all setters write into
     * it.
     */
    private static RulerConfig instance = new RulerConfig();

    public static RulerConfig getInstance() {
        return instance;
    }

    public String getUnit() {
        return unit;
    }

    public String getDirection() {
        return direction;
    }

    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }

    public float getInchScale() {
        return inchScale;
    }

    public float getCmScale() {
        return cmScale;
    }

    public float getTickSpacing() {
        return tickSpacing;
    }

    public float getStart() { return start; }

    public RulerConfig setUnit(String unit) {
        this.unit = unit;
        return this;
    }

    public RulerConfig setDirection(String direction) {
        this.direction = direction;
        return this;
    }

    public RulerConfig setHeight(float height) {
        this.height = height;
        return this;
    }

    public RulerConfig setWidth(float width) {
        this.width = width;
        return this;
    }

    public RulerConfig setInchScale(float inchScale) {
        this.inchScale = inchScale;
        return this;
    }

    public RulerConfig setCmScale(float cmScale) {
        this.cmScale = cmScale;
        return this;
    }

    public RulerConfig setMargin(float margin) {
        this.margin = margin;
        return this;
    }

    public RulerConfig setTickSpacing(float tickSpacing) {
        this.tickSpacing = tickSpacing;
        return this;
    }

    public RulerConfig setStart(float start) {
        this.start = start;
        return this;
    }
}
