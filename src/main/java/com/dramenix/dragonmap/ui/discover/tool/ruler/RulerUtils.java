/*
 * Small static helpers for the ruler: unit-to-pixel conversion, clipboard copy, string lookup and
 * text measurement. Each helper that takes a Context works from its application context.
 */
package com.dramenix.dragonmap.ui.discover.tool.ruler;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * 工具类，为标尺提供实用功能：
 * 剪切板复制
 * 尺寸转换
 * 字符串资源获取
 * 文字计算相关
 */
public class RulerUtils {

    // 按指定单位把数值转换为 px
    public static float dpToPx(Context context, int unit, float value) {
        Context appContext = context.getApplicationContext();
        Resources resources = appContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // unit is a TypedValue COMPLEX_UNIT constant. For example, 10 in COMPLEX_UNIT_DIP at
        // density 3 gives 30 px.
        return TypedValue.applyDimension(unit, value, metrics);
    }

    /**
     * 复制到剪切板中，成功返回 true
     * @param context
     * @param text
     */
    public static boolean copyToClipboard (Context context, String text) {
        // Any exception, including a null clipboard service, is caught and reported as false.
        try {
            Context appContext = context.getApplicationContext();
            ClipboardManager manager = (ClipboardManager)appContext.getSystemService(Context.CLIPBOARD_SERVICE);  // 获取剪切板服务
            ClipData clip = ClipData.newPlainText("length", text);
            manager.setPrimaryClip(clip);  // 复制到剪切板中
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // 获取字符串资源
    public static String getString2(Context context, int resId) {
        Context appContext = context.getApplicationContext();
        Resources resources = appContext.getResources();
        String res = resources.getString(resId);
        return res;
    }

    public static void measureText(String text, Paint paint, Rect outRect) {
        // Fills outRect with the bounds of the whole string, measured from the drawing origin.
        // text must not be null.
        paint.getTextBounds(text, 0, text.length(), outRect);
    }

}
