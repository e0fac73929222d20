/*
 * Handles a display cutout with the platform DisplayCutout API available from Android P. Both
 * queries read the decor view's root window insets, and missing insets or a missing cutout count
 * as no notch with height 0. applyNotch runs the base class behaviour and then sets the window's
 * cutout mode so content may extend into the cutout on the short edges.
 */
package app.notch;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import cutout.BaseNotchImpl;
import cutout.NotchCallback;

/**
 * 安卓P开始，官方提供了适配刘海屏的API
 */
public class AndroidPCutoutImpl extends BaseNotchImpl {

    @RequiresApi(Build.VERSION_CODES.P)
    @Override
    public boolean hasNotch(Window window) {

        // Root insets are null before the decor view is attached, so an early call reports no
        // notch.
        WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
        if (windowInsets == null) {
            return false;
        }

        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        return displayCutout != null && displayCutout.getBoundingRects() != null;
    }

    @RequiresApi(Build.VERSION_CODES.P)
    @Override
    public int getNotchHeight(Window window) {

        WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
        if (windowInsets == null) {
            return 0;
        }

        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if (displayCutout == null || displayCutout.getBoundingRects() == null) {
            return 0;
        }

        //这边选择了getSafeInsetTop
        return displayCutout.getSafeInsetTop();
    }

    @RequiresApi(Build.VERSION_CODES.P)
    @Override
    public void applyNotch(Activity activity, NotchCallback callback) {

        super.applyNotch(activity, callback);


        // The attributes are edited and then handed back through setAttributes, because the window
        // only applies the new cutout mode when its params are set again.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        WindowParamsUtil.setCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        activity.getWindow().setAttributes(lp);
    }

}
