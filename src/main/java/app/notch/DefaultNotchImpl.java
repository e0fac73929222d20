/*
 * Fallback for screens without a notch: it reports no notch and a height of 0, and applyNotch does
 * only what the base class does.
 */
package app.notch;

import android.app.Activity;
import android.view.Window;

import cutout.BaseNotchImpl;
import cutout.NotchCallback;

/**
 * 默认的非刘海屏实现类
 */
public class DefaultNotchImpl extends BaseNotchImpl {

    @Override
    public boolean hasNotch(Window window) {
        return false;
    }

    @Override
    public int getNotchHeight(Window window) {
        return 0;
    }

    @Override
    public void applyNotch(Activity activity, NotchCallback callback) {
        super.applyNotch(activity, callback);
    }

}
