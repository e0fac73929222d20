/*
 * Decides whether a view handles or intercepts a touch. When delegate is set it answers both
 * questions; otherwise ScreenUtil tests anchor against the view, and enabled is passed only for
 * interception.
 */
package app.view;

import map.TouchFilter;

import android.graphics.PointF;
import android.view.View;

import screen.ScreenUtil;

public class TouchDelegateHandler implements TouchFilter {

    public TouchFilter delegate;
    public PointF anchor;
    public boolean enabled = true;

    @Override
    public boolean canHandleTouch(View view) {
        return delegate != null ? delegate.canHandleTouch(view) : ScreenUtil.isPointInside(view, anchor);
    }

    @Override
    public boolean canInterceptTouch(View view) {
        return delegate != null ? delegate.canInterceptTouch(view) : ScreenUtil.isPointInside(view, anchor, enabled);
    }
}
