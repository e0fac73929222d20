/*
 * Detects a notch on OPPO devices by asking the package manager for a vendor system feature, and
 * uses the status bar height as the notch height when that feature is present. applyNotch adds
 * nothing beyond the base class.
 */
package app.notch;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

import androidx.annotation.RequiresApi;

import cutout.BaseNotchImpl;
import cutout.NotchCallback;

import app.device.StatusBarUtil;

/**
 * For Oppo devices
 */
public class OppoNotchImpl extends BaseNotchImpl {

    @RequiresApi(Build.VERSION_CODES.O)
    @Override
    public boolean hasNotch(Window window) {

        if (window == null) {
            return false;
        }

        // OPPO 刘海屏全面屏判断的系统属性
        String TAG_OPPO_HETEROMORPHISM = "com.oppo.feature.screen.heteromorphism";
        return window.getContext().getPackageManager().hasSystemFeature(TAG_OPPO_HETEROMORPHISM);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    @Override
    public int getNotchHeight(Window window) {

        // Returning early keeps screens without the feature at 0 instead of the status bar height.
        if (!hasNotch(window)) {
            return 0;
        }

        //状态栏高度作为notch的高度
        return StatusBarUtil.getStatusBarHeight(window.getContext());
    }

    @Override
    public void applyNotch(Activity activity, NotchCallback callback) {
        super.applyNotch(activity, callback);
    }


}
