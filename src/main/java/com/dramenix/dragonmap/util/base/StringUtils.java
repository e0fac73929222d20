/*
 * Formats durations and file sizes, builds a two-link styled string and checks for blank text. The
 * methods share no state.
 */
package com.dramenix.dragonmap.util.base;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import com.dramenix.dragonmap.App;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * Whole days are dropped; e.g. 90,061,000 ms (1 day 1h 1m 1s) has remainder 3,661,000, which
     * gives "01:01:01".
     */
    public static String formatHms(long hs) {
        long h = (hs % (3600 * 24 * 1000)) / (3600 * 1000);
        long m = (hs % (3600 * 1000)) / (60 * 1000);
        long s = (hs % (60 * 1000)) / 1000;
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    public static String formatFileSize(long mb) {
        // Removes every letter B from the system-formatted size, then shortens the unit words
        // "兆字节" and "千字节" to "M" and "K".
        return Formatter.formatFileSize(App.getInstance(), mb).replaceAll("B", "").replaceAll("兆字节", "M").replaceAll("千字节", "K");
    }

    /**
     * Each of the two ranges gets an underline, its click span and the same colour. The ranges
     * must lie inside the text or setSpan throws. EXCLUSIVE_EXCLUSIVE keeps text inserted at a
     * range edge out of the span.
     */
    public static SpannableString createLinkText(String onLine, int start1, int end1, int start2, int end2, ClickableSpan onLineLink, ClickableSpan offLineLink) {
        SpannableString spannableString = new SpannableString(onLine); //需要处理的文字
        spannableString.setSpan(new UnderlineSpan(), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //添加下划线
        spannableString.setSpan(new UnderlineSpan(), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //添加下划线
        spannableString.setSpan(onLineLink, start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //需要点击的文字的位置
        spannableString.setSpan(offLineLink, start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //需要点击的文字的位置
        spannableString.setSpan(new ForegroundColorSpan(0xFF8F91FF), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //设置字体颜色
        spannableString.setSpan(new ForegroundColorSpan(0xFF8F91FF), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //设置字体颜色
        return spannableString;
    }

    public static boolean isEmptyOrNull(String str) {
        // The literal text "null" counts as empty as well as null and "".
        return TextUtils.isEmpty(str) || str.equals("null");
    }
}
