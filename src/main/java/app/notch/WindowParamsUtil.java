/*
 * Sets a window params object's cutout mode; the caller must still apply it with setAttributes.
 */
package app.notch;

import android.view.WindowManager;

public final class WindowParamsUtil {

    public static void setCutoutMode(WindowManager.LayoutParams lp, int cutoutMode) {
        lp.layoutInDisplayCutoutMode = cutoutMode;
    }

}
