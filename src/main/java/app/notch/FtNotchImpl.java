/*
 * Detects a notch on FT devices by calling the system's FtFeature.isFeatureSupport through
 * reflection, and reports the status bar height as the notch height when a notch is found. Every
 * lookup failure is swallowed and read as no notch, so the class also runs where the system class
 * is absent.
 */
package app.notch;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

import androidx.annotation.RequiresApi;

import java.lang.reflect.Method;

import cutout.BaseNotchImpl;
import cutout.NotchCallback;

import app.device.StatusBarUtil;

/**
 * For FT devices
 */
public class FtNotchImpl extends BaseNotchImpl {

    /**
     * Both fields are set again on each hasNotch call rather than reused between calls.
     */
    private Class featureClass;
    private Method featureMethod;

    @RequiresApi(Build.VERSION_CODES.O)
    @Override
    public boolean hasNotch(Window window) {

        if (window == null) {
            return false;
        }
        // 通过 FtFeature 判断是否为刘海屏
        ClassLoader classLoader = window.getContext().getClassLoader();

        try {
            featureClass = classLoader.loadClass("android.util.FtFeature");
            featureMethod = featureClass.getMethod("isFeatureSupport", int.class);

            // The method is static, so the Class object passed as receiver is ignored; the Boolean
            // result is unboxed, and a null result would throw and land in the catch below.
            return (Boolean) featureMethod.invoke(featureClass, 0x20);
        } catch (Throwable e) {
            // 捕获所有异常，避免异常未捕获情况
        }
        return false;
    }

    @RequiresApi(Build.VERSION_CODES.O)
    @Override
    public int getNotchHeight(Window window) {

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
