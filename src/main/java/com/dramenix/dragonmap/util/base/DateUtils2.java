/*
 * Formats times and durations and compares days, using the default Calendar time zone and the
 * default locale. Each method stands alone and keeps no state.
 */
package com.dramenix.dragonmap.util.base;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils2 {

    /**
     * Picks the largest unit that applies and truncates the rest; e.g. 45,500 ms gives "45秒", and
     * 3,723,000 ms gives 1 hour, remainder 123,000 → 2 minutes, remainder 3,000 → "1时2分3秒".
     */
    public static StringBuilder formatDuration(long durationMillis) {
        StringBuilder time = new StringBuilder();
        if (durationMillis < 60 * 1000)
            time.append(durationMillis / 1000).append("秒");
        else if (durationMillis < 60 * 60 * 1000)
            time.append(durationMillis / (60 * 1000)).append("分").append((durationMillis % (60 * 1000)) / 1000).append("秒");
        else if (durationMillis < 24 * 60 * 60 * 1000)
            time.append(durationMillis / (60 * 60 * 1000)).append("时").append((durationMillis % (60 * 60 * 1000)) / (60 * 1000)).append("分").append(
                    (durationMillis % (60 * 1000)) / 1000).append("秒");
        else
            time.append(durationMillis / (24 * 60 * 60 * 1000)).append("天").append((durationMillis % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000)).append("时")
                    .append((durationMillis % (60 * 60 * 1000)) / (60 * 1000))
                    .append("分").append((durationMillis % (60 * 1000)) / 1000).append("秒");
        return time;
    }

    /**
     * The same year and day-of-year in the default time zone count as the same day, whatever the
     * hour.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) && (c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Returns local midnight of the day that contains time, in the default zone.
     */
    public static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String formatDate(long time) {
        // A new formatter is made on each call because SimpleDateFormat instances are not
        // thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return simpleDateFormat.format(new Date(time));
    }

    public static String formatDateTime(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return simpleDateFormat.format(new Date(time));
    }

}
