/*
 * Lays out child views left to right, wrapping to a new row whenever the next child plus its
 * horizontal margins would exceed the width inside the padding. onMeasure sizes the container from
 * the widest row and the summed row heights. onLayout repeats the same wrap test against the
 * assigned width, storing rows in lines, lineHeights and lineWidths, and then positions each
 * child. Children must carry MarginLayoutParams, which the generateLayoutParams overrides supply,
 * because both passes cast to that type. A single-row mode keeps one row and sets later children
 * to GONE instead of wrapping.
 */
package com.selbetor.bdmapnavi.navigation.bus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 流布局，子View按行依次排列，一行放不下时换行。
 */
public class FlowLayout extends ViewGroup {
    // 保存所有的View
    protected List<List<View>> lines = new ArrayList<>();

    // 保存换行显示的View
    private List<View> currentLine = new ArrayList<>();

    // 每一行的高度
    protected List<Integer> lineHeights = new ArrayList();

    // 每一行的宽度
    protected List<Integer> lineWidths = new ArrayList();

    // 每行对齐模式，-1表示最开始排序，左右，0 为居中，1为最右的模式
    private int gravity = -1;

    // 限制最多显示的行数
    private int maxLines = Integer.MAX_VALUE;

    // 是否仅允许单行显示
    private boolean singleLine = false;

    // 构造方法
    public FlowLayout(Context context, AttributeSet attrs) {
        // Delegates with defStyle 0; no single-argument constructor is declared.
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 重写布局方法
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both paths read only measured sizes, so onMeasure must have run before this is called.
        if (singleLine) {
            layoutSingleRow(changed, l, t, r, b);
        } else {
            layoutWrapped(changed, l, t, r, b);
        }
    }

    // 换行显示
    private void layoutWrapped(boolean changed, int l, int t, int r, int b) {
        // All row bookkeeping is rebuilt from scratch on every pass, so the in-place reversal done
        // for right alignment never builds up across passes.
        lines.clear();
        lineHeights.clear();
        lineWidths.clear();
        currentLine.clear();

        // Uses the width already assigned by the parent, not the measure spec, so rows here can
        // differ from onMeasure's if those two widths differ.
        int width = getWidth();

        int lineWidth = 0;
        int lineHeight = 0;

        // 子View的数量
        int chCount = getChildCount();

        // 记录每一次换行的宽和高
        for (int i = 0; i < chCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;

            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();
            // 得到子View的宽和高
            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();

            // 如果需要换行
            if (lineWidth + cWidth + lp.leftMargin + lp.rightMargin > width
                    - getPaddingLeft() - getPaddingRight()) {
                // 记录LineHeight
                lineHeights.add(lineHeight);
                // The three lists are appended together, so index i names the same row in each.
                lines.add(currentLine);
                lineWidths.add(lineWidth);

                // 重置行高
                lineWidth = 0;
                lineHeight = cHeight + lp.topMargin + lp.bottomMargin;
                // A fresh list is needed because the old one is now held by lines; clearing it
                // instead would empty the stored row.
                currentLine = new ArrayList<>();
            }
            // Example: with 200 pixels inside the padding and children 120 and 100 wide with no
            // margins, the first gives 120, then 120+100=220 > 200 starts row two. If the first
            // visible child alone is wider than the space, the test fires with lineWidth 0 and
            // records an empty row of height 0 before it.
            lineWidth += cWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, cHeight + lp.topMargin
                    + lp.bottomMargin);
            currentLine.add(child);
        }

        // 记录最后一行
        lineHeights.add(Integer.valueOf(lineHeight));
        // The last row is stored unconditionally, so with no visible children lines holds one
        // empty row of width and height 0.
        lineWidths.add(Integer.valueOf(lineWidth));
        lines.add(currentLine);

        // 得到总行数
        int lineNums = lines.size();

        int left = getPaddingLeft();
        int top = getPaddingTop();
        // Rows beyond maxLines stay in the lists, but their children are never passed to layout
        // here.
        int lineNum = lineNums > maxLines ? maxLines : lineNums;
        for (int i = 0; i < lineNum; i++) {
            currentLine = lines.get(i);
            lineHeight = lineHeights.get(i);
            lineWidth = lineWidths.get(i);

            // 每一行的第一个View
            switch (gravity) {
                // -1 starts each row at the left padding; 0 centres the row in the full width and
                // shifts by the left padding; 1 sets left to width minus row width minus both
                // paddings. Example: width 300, padding 10 per side, row width 200 gives 10, 60
                // and 80. Any other value keeps left where the previous row ended.
                case -1:
                    left = getPaddingLeft();
                    break;
                case 0:
                    left = (width - lineWidth) / 2 + getPaddingLeft();
                    break;
                case 1:
                    left = width - lineWidth - getPaddingLeft()
                            - getPaddingRight();
                    // Reversing the stored row places its first child at the right end.
                    Collections.reverse(currentLine);
                    break;
            }

            for (int j = 0; j < currentLine.size(); j++) {
                View child = currentLine.get(j);
                if (child.getVisibility() == GONE)
                    continue;

                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();

                // Each child is offset by its own left and top margin, and left then advances by
                // the full margin box so the next child starts after this child's right margin.
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;

                child.layout(lc, tc, lc + child.getMeasuredWidth(), tc
                        + child.getMeasuredHeight());
                left += child.getMeasuredWidth() + lp.leftMargin
                        + lp.rightMargin;
            }
            // Rows stack by their tallest margin box; shorter children stay top-aligned within the
            // row.
            top += lineHeight;
        }
    }

    // 单行显示
    private void layoutSingleRow(boolean changed, int l, int t, int r, int b) {
        // 保存所有的View
        List<View> views = new ArrayList<>();

        // 行的宽度
        int lineWidth = 0;

        // 行的高度
        int lineHeight = 0;

        // 容器宽度
        int width = getWidth();

        // 子View的数量
        int chCount = getChildCount();

        // 当需要换行时，抛弃剩余的除最后一个外的所有View
        int lastFlag = -1;
        // Children are kept until the first one that does not fit; that child is still placed, and
        // later children are set to GONE, which also drops them from later measure passes.
        for (int i = 0; i < chCount; i++) {
            View child = getChildAt(i);

            // Because the test is lastFlag > 0, an overflow at index 0 does not start hiding by
            // itself: the next child also fails the fit test since lineWidth was set to width,
            // becomes lastFlag, and only children after it are hidden.
            if (lastFlag > 0 && i > lastFlag) {
                child.setVisibility(ViewGroup.GONE);
                continue;
            }

            if (child.getVisibility() == GONE)
                continue;

            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();

            // 得到子View的宽和高
            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();

            int limitedWidth = width - getPaddingLeft() - getPaddingRight();
            int allWidth = cWidth + lp.leftMargin + lp.rightMargin;
            // 不换行，保留单行
            if (lineWidth + allWidth <= limitedWidth) {
                lineWidth += allWidth;
            } else {
                // Setting lineWidth to the full width makes every later fit test fail.
                lineWidth = width;
                lastFlag = i;
            }
            lineHeight = Math.max(lineHeight, cHeight + lp.topMargin
                    + lp.bottomMargin);

            views.add(child);
        }

        // All kept children share the top padding and are placed left to right; the overflowing
        // child may extend past the right padding.
        int left = getPaddingLeft(), top = getPaddingTop();
        for (int i = 0; i < views.size(); i++) {
            View child = views.get(i);
            if (child.getVisibility() == GONE)
                continue;

            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();

            int lc = left + lp.leftMargin;
            int tc = top + lp.topMargin;
            int rc = lc + child.getMeasuredWidth();
            int bc = tc + child.getMeasuredHeight();

            child.layout(lc, tc, rc, bc);
            left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }
    }

    /**
     * Follows the wrap rule of layoutWrapped using the spec size, measuring each visible child
     * first; width is the widest row and height the sum of row heights, both without padding until
     * the final call.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获得它的父容器为它设置的测量模式和大小
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // 内容所需的宽度和高度
        int width = 0;
        int height = 0;

        // 记录每一行的宽度和高度
        int lineWidth = 0;
        int lineHeight = 0;
        // 得到内部元素的个数
        int cCount = getChildCount();

        int lineNum = 0;
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            // When the last child is GONE, the final row would otherwise never be added, so it is
            // closed here.
            if (child.getVisibility() == GONE) {
                if (i == cCount - 1) {
                    width = Math.max(lineWidth, width);
                    height += lineHeight;
                }
                continue;
            }

            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();

            // 测量子View的宽和高
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // 子View占据的宽度
            int childWidth = child.getMeasuredWidth() + lp.leftMargin
                    + lp.rightMargin;
            // 子View占据的高度
            int childHeight = child.getMeasuredHeight() + lp.topMargin
                    + lp.bottomMargin;

            // 换行时候

            if (lineWidth + childWidth > sizeWidth - getPaddingLeft()
                    - getPaddingRight()) {
                // 对比得到最大宽度
                width = Math.max(width, lineWidth);
                lineWidth = childWidth;
                // 重新开启一行，累加高度
                height += lineHeight;
                lineHeight = childHeight;
                // lineNum counts wraps. With maxLines 2 the loop stops at the second wrap after
                // two rows' heights are added, and the break skips the last-child step, so the row
                // just started is not counted.
                lineNum += 1;
                if (lineNum >= maxLines) {
                    break;
                }
            } else {
                lineWidth = lineWidth + childWidth;
                // 得到行中最大的高度
                lineHeight = Math.max(lineHeight, childHeight);
            }

            // 最后一个控件
            if (i == cCount - 1) {
                // The final row is added only at the last index; with no children both sums stay 0
                // and the size is just the padding.
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }
        }

        // EXACTLY takes the parent's size; other modes report content plus padding. Example: rows
        // 220 and 180 wide and 40 and 50 high, with padding 10 on each side, give 240 by 110.
        setMeasuredDimension(
                (modeWidth == MeasureSpec.EXACTLY) ? sizeWidth : width
                        + getPaddingLeft() + getPaddingRight(),
                (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight : height
                        + getPaddingTop() + getPaddingBottom());
    }

    /**
     * 与当前ViewGroup对应的LayoutParams
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // The measure and layout code casts every child's params to MarginLayoutParams; these
        // overrides build that type from XML attributes, as the default, and from other params.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
