/*
 * Groups tools under an icon, a name resource and a color. It carries two transient UI flags:
 * whether the group is expanded, which starts true, and whether an expand/collapse animation is
 * running. The tool list reference is stored as passed, so edits through getToolList reach the
 * caller's list.
 */
package com.dramenix.dragonmap.model.tool;

import java.util.List;

public class ToolCategory {
    private int iconResId;// 分类图标
    private int nameResId;// 分类名
    private int nameColor;// 显示颜色
    private List<Tool> toolList;
    /**
     * Transient, so Java serialization skips it, and a freshly built category starts expanded.
     */
    private transient boolean isExpand = true;
    /**
     * Defaults to false and changes only through setAnimating.
     */
    private transient boolean isAnimating;

    public ToolCategory(int iconResId, int nameResId, int nameColor, List<Tool> toolList) {
        this.iconResId = iconResId;
        this.nameResId = nameResId;
        this.nameColor = nameColor;
        this.toolList = toolList;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getNameColor() {
        return nameColor;
    }

    public int getNameResId() {
        return nameResId;
    }

    public List<Tool> getToolList() {
        return toolList;
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setAnimating(boolean animating) {
        isAnimating = animating;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }
}
