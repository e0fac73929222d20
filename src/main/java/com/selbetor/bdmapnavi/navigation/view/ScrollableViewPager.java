/*
 * A ViewPager whose swiping can be switched off and whose single-argument page changes can skip
 * the scroll animation.
 */
package com.selbetor.bdmapnavi.navigation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可禁止滑动、可关闭切页动画的 ViewPager
 */
public class ScrollableViewPager extends ViewPager {

    private boolean noSmoothScroll;
    private boolean swipeEnabled = true;

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoSmoothScroll(boolean noSmoothScroll) {
        this.noSmoothScroll = noSmoothScroll;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swiping disabled both touch methods return false, so the pager neither intercepts
        // nor consumes touches.
        return this.swipeEnabled && super.onInterceptTouchEvent(ev);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.swipeEnabled && super.onTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item) {
        if (noSmoothScroll) {
            // Jumps to the page without animation; the two-argument overload is not overridden
            // here, so this does not recurse.
            setCurrentItem(item, false);
        } else {
            super.setCurrentItem(item);
        }
    }
}
