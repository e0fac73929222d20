/*
 * Detects and handles a display cutout through the platform DisplayCutout API available from
 * Android P. hasNotch and getNotchHeight both read the decor view's root window insets and treat
 * missing insets, or a missing cutout, as no notch. applyNotch runs the base class behaviour first
 * and then lets the window lay out into the cutout area on the short edges of the screen.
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
public class AndroidPCutoutAltImpl extends BaseNotchImpl {

    @RequiresApi(Build.VERSION_CODES.P)
    @Override
    public boolean hasNotch(Window window) {

        // Root insets stay null until the decor view is attached, so calling this too early
        // reports no notch.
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


        // Changing the params object is not enough by itself; passing it back through
        // setAttributes is what makes the window apply the new cutout mode.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        WindowParamsUtil.setCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        activity.getWindow().setAttributes(lp);
    }

}
