/*
 * Text helpers for the UI: emptiness checks that treat the literal "null" as empty, capitalizing,
 * duration and relative-date formatting, thousands separators, map price labels built from HTML,
 * and two-range clickable spans.
 */
package com.dramenix.dragonmap.util.base;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.map.MapItem;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TextUtil {
  public static boolean isTextEmpty(String text) {
    // null, "" and the four-character string "null" all count as empty.
    return TextUtils.isEmpty(text) || text.equals("null");
  }

  /**
   * The whole string is lowercased before the first character is raised, so "hELLO" becomes
   * "Hello". Empty or "null" input gives "".
   */
  public static String upperFirstCase(String str) {
    String result;
    if (!isTextEmpty(str)) {
      str = str.toLowerCase();
      char first = str.charAt(0);
      String top = Character.toString(first).toUpperCase();
      result = top + str.substring(1);
    } else {
      result = "";
    }
    return result;
  }

  public static String formatDuring(long mss) {
    // Despite their names, these hold the hour, minute and second of the time left after whole
    // days are removed. For example, 3723000 gives "01:02:03", and any full days are dropped.
    long days = mss % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
    long hours = mss % (1000 * 60 * 60) / (1000 * 60);
    long minutes = mss % (1000 * 60) / 1000;
    return String.format("%02d:%02d:%02d", days, hours, minutes);
  }

  /**
   * A downloaded or bought map gets empty text. Otherwise video-unlock text is checked first, then
   * a positive price is shown in orange with the gold string, and anything else is shown as free
   * in green.
   */
  public static Spanned getPriceTextForMap(Context context, MapItem map) {
    if (map.isDownloaded() || map.isBuy()) {
      return Html.fromHtml("");
    } else {
      if (map.isVideoUnlock()) {
        return Html.fromHtml("<font color='#fd9003'>视频解锁</font>");
      }

      int price = map.getPrice();
      String text;
      if (price > 0) {
        text = "<font color='#fd9003'>" + price + context.getString(R.string.gold) + "</font>";
        return Html.fromHtml(context.getString(R.string.map_item_price, text));
      } else {
        text = "<font color='#76cb11'>" + context.getString(R.string.free) + "</font>";
        return Html.fromHtml(text);
      }
    }
  }

  public static String addComma(String str) {
    // Groups digits in threes and drops decimals, so "1234567.8" gives "1,234,568". Non-numeric
    // input throws NumberFormatException.
    DecimalFormat decimalFormat = new DecimalFormat(",###");
    return decimalFormat.format(Double.parseDouble(str));
  }

  public static String formatDate(String dateStr) {
    String releaseDate = dateStr;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date lastDate = null;
    try {
      lastDate = dateFormat.parse(dateStr);
      long timeInterval = System.currentTimeMillis() - lastDate.getTime();

      // Intervals under a minute show seconds, under an hour minutes, and under a day hours. For
      // example, 90000 ms gives "1分钟前". A future time gives a negative interval, which lands in
      // this first branch.
      if (timeInterval < 60 * 1000) {
        releaseDate = timeInterval / 1000 + "秒前";
      } else if (timeInterval < 60 * 60 * 1000) {
        releaseDate = timeInterval / (60 * 1000) + "分钟前";
      } else if (timeInterval < 24 * 60 * 60 * 1000) {
        releaseDate = timeInterval / (60 * 60 * 1000) + "小时前";
      } else {
        // Anything older than a day shows only the calendar date.
        releaseDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(lastDate.getTime()));
      }
    } catch (ParseException e) {
      // On a parse failure the input string is returned unchanged.
      e.printStackTrace();
    }

    return releaseDate;
  }

  public static SpannableString getClickableSpan(String content,
                          int start1, int end1, int start2,
                          int end2, ClickableSpan span1, ClickableSpan span2) {
    // Both ranges get an underline, a click handler and the same color. Each start and end must
    // lie within content, or setSpan throws.
    SpannableString spannable = new SpannableString(content);

    spannable.setSpan(new UnderlineSpan(), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannable.setSpan(new UnderlineSpan(), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    //设置文本点击事件
    spannable.setSpan(span1, start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    //设置文本点击事件
    spannable.setSpan(span2, start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    
    //设置文本颜色
    spannable.setSpan(new ForegroundColorSpan(0xFF8F91FF), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    //设置文本颜色
    spannable.setSpan(new ForegroundColorSpan(0xFF8F91FF), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    return spannable;
  }
}
