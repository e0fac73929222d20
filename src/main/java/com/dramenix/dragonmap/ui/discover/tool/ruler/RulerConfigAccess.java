/*
 * Static read-through to the RulerConfig singleton. Each method ignores its argument, which only
 * limits callers to types that implement RulerComponent.
 */
package com.dramenix.dragonmap.ui.discover.tool.ruler;

/**
 * 标尺配置访问器
 */
public final class RulerConfigAccess {

    // 获取长度单位（cm/inch）
    public static String getUnit(RulerComponent rulerComponent) {
        // Returns null until a unit has been set on the config.
        return RulerConfig.getInstance().getUnit();
    }

    // 获取朝向标志尺子的方向
    public static String getDirection(RulerComponent rulerComponent) {
        return RulerConfig.getInstance().getDirection();
    }

    // 获取画布的高度
    public static float getHeight(RulerComponent rulerComponent) {
        return RulerConfig.getInstance().getHeight();
    }

    // 获取画布的宽度
    public static float getWidth(RulerComponent rulerComponent) {
        return RulerConfig.getInstance().getWidth();
    }

    // 获取 英寸（每英寸的间隔） 的值
    public static float getInchScale(RulerComponent rulerComponent) {
        // RulerScroller divides pixel positions by this value to count 32nds of an inch, so it
        // acts as pixels per 1/32 inch.
        return RulerConfig.getInstance().getInchScale();
    }

    // 获取 （每厘米的间隔）
    public static float getCmScale(RulerComponent rulerComponent) {
        return RulerConfig.getInstance().getCmScale();
    }

    // 获取 刻度大小
    public static float getTickSpacing(RulerComponent rulerComponent) {
        return RulerConfig.getInstance().getTickSpacing();
    }

    // 获取厘米吸附间距
    public static float getStart(RulerComponent rulerComponent) {
        return RulerConfig.getInstance().getStart();
    }
}
