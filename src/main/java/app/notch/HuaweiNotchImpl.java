/*
 * Handles notches on Huawei devices through the vendor classes HwNotchSizeUtil and LayoutParamsEx,
 * all reached by reflection so the code also loads on other devices. hasNotch gates both
 * getNotchHeight and applyNotch, and applyNotch adds the notch flag to the window's attributes
 * only when a notch is reported. Any reflective failure ends as no notch, a height of 0 or no
 * flag.
 */
package app.notch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import cutout.BaseNotchImpl;
import cutout.NotchCallback;

/**
 * For Huawei devices
 */
public class HuaweiNotchImpl extends BaseNotchImpl {

    /**
     * 开启刘海区域显示的标志
     */
    private static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    /**
     * 添加华为刘海屏使用属性——开启刘海区域显示
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void addHwNotchFlag(Window window) {

        if (window == null) {
            return;
        }
        // The current attributes are wrapped in a LayoutParamsEx so addHwFlags can set the flag on
        // them; if the vendor class or method is absent, the exception is dropped and nothing
        // changes.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        try {
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls
                    .getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = con.newInstance(layoutParams);
            Method method = layoutParamsExCls
                    .getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
        } catch (Exception e) {
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    @Override
    public boolean hasNotch(Window window) {

        try {
            Class hwNotchSizeUtilClass = window.getContext().getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchSizeUtilMethod = hwNotchSizeUtilClass.getMethod("hasNotchInScreen");
            // Invoked as a static method; both a false answer and a failed call give false.
            return (Boolean) hasNotchSizeUtilMethod.invoke(hwNotchSizeUtilClass);
        } catch (Throwable e) {
        }
        return false;
    }

    @RequiresApi(Build.VERSION_CODES.O)
    @Override
    public int getNotchHeight(Window window) {

        if (!hasNotch(window)) {
            return 0;
        }

        // Starting from {0, 0} means a failed reflective call still returns 0 from ret[1] instead
        // of throwing.
        int[] ret = new int[]{0, 0};
        try {
            Class hwNotchSizeUtilClass = window.getContext().getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method getNotchSizeMethod = hwNotchSizeUtilClass.getMethod("getNotchSize");
            ret = (int[]) getNotchSizeMethod.invoke(hwNotchSizeUtilClass);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        // Only the second element of the returned array is used as the height; the first is
        // ignored.
        return ret[1];
    }

    @RequiresApi(Build.VERSION_CODES.O)
    @Override
    public void applyNotch(Activity activity, NotchCallback callback) {

        super.applyNotch(activity, callback);

        if (hasNotch(activity.getWindow())) {
            addHwNotchFlag(activity.getWindow());
        }
    }

}
