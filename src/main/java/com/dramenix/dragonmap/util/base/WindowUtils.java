/*
 * Adjusts views and windows for the status bar: it pads views below it and switches its icon
 * style.
 */
package com.dramenix.dragonmap.util.base;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.support.AppUtils;

import com.dramenix.dragonmap.App;

/**
 * 窗口相关工具类
 */
public class WindowUtils {

    /**
     * 给view添加状态栏的padding或者height
     */
    public static void applyStatusBarPadding(Context context, View view) {
        //1、添加高度
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Only a fixed positive height grows; MATCH_PARENT and WRAP_CONTENT are negative constants
        // and are left alone. Padding is added every time, so calling this twice adds the status
        // bar height twice.
        if (layoutParams != null && layoutParams.height > 0) {
            layoutParams.height += AppUtils.getStatusBarHeight(context);
        }
        //2、添加padding
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + AppUtils.getStatusBarHeight(context), view.getPaddingRight(),
                view.getPaddingBottom());
    }

    /**
     * Does nothing below API 23. On 23 and above the bar is always set to white, and isLightMode
     * only sets or clears the light-status-bar flag, which gives dark icons when set.
     */
    public static void setStatusBarLightMode(boolean isLightMode, Window window) {
        //Android 6.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            //设置Window的状态栏的颜色为白色
            window.setStatusBarColor(App.getInstance().getResources().getColor(android.R.color.white));
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (isLightMode) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }
}
