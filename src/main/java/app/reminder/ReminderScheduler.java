/*
 * Schedules a week of daily evening broadcasts to NotificationReceiver. Each carries a randomly
 * assembled HTML message and a random gold amount from 10 to 19. A single eager instance is
 * reached through getInstance. Each alarm has its own request code, so calling scheduleReminders
 * again replaces the earlier seven alarms rather than adding more.
 */
package app.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dramenix.dragonmap.common.push.NotificationReceiver;

import java.util.Calendar;
import java.util.Random;

public class ReminderScheduler {
    private static ReminderScheduler INSTANCE = new ReminderScheduler();

    private ReminderScheduler() {
    }

    public static ReminderScheduler getInstance() {
        return INSTANCE;
    }

    /**
     * Schedules seven alarms starting at the next 20:00:00, each carrying a randomized notification
     * for NotificationReceiver.
     */
    public void scheduleReminders(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // If 20:00 today has passed, or is the current millisecond, the first alarm moves to
        // tomorrow. For example, a call at 21:30 first fires at 20:00 the next day.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        long timeInMillis = calendar.getTimeInMillis();
        String[] names = {"齐天大圣孙悟空", "牛魔王", "及时雨宋江", "常山赵子龙", "刘邦", "张良", "苏大强", "司马懿", "殿阁大学士", "绥远将军", "浙江总督", "河北巡抚", "奉天府府尹", "火器营翼长", "大理寺少卿", "国子监监丞", "雍正爷", "康熙爷", "甄嬛", "华妃娘娘"};
        String[] places = {"打扫书房", "审问贪官", "出门逛街", "茅房拉屎", "扫黄打黑", "洗澡", "神游高老庄", "击退匈奴", "失眠", "吃饱", "大病初愈", "光棍节", "喝醉了酒"};
        Random random = new Random();
        // One reminder per day at 20:00 for the next seven days.
        for (int i = 0; i < 7; i++) {
            // nextInt(10) yields 0 to 9, so gold is 10 to 19. The same value goes into both the
            // body text and the gold extra.
            int gold = 10 + random.nextInt(10);
            Intent intent = new Intent(context, NotificationReceiver.class);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.putExtra("type", 1);
            intent.putExtra("title", "内务府喜讯" + new String(Character.toChars(128523)));
            // The bounds 20 and 13 equal the lengths of names and places, which keeps each index
            // in range. Adding entries means raising these bounds too.
            StringBuilder append = new StringBuilder().append("报！<font color='#fd9003'>")
                    .append(names[random.nextInt(20)])
                    .append("</font> 在 <font color='#fd9003'>").append(places[random.nextInt(13)]).append("</font> 时，发现黄金").append(gold).append("两，特来进贡！");
            intent.putExtra("body", append.toString());
            intent.putExtra("gold", gold);
            // Request codes 30001 to 30007 keep the seven PendingIntents distinct. On a repeat
            // call, FLAG_UPDATE_CURRENT replaces their extras with the new random text.
            PendingIntent pt = PendingIntent.getBroadcast(context, 30001 + i, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Without an AlarmManager the method returns, and no later day is scheduled.
            if (am == null)
                return;
            try {
                // From M on the alarm may fire even while the device is idle. Older versions use
                // setAlarmClock, passing pt as the show intent as well.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, pt);
                } else {
                    am.setAlarmClock(new AlarmManager.AlarmClockInfo(timeInMillis, pt), pt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Steps a fixed 86,400,000 ms rather than one calendar day.
            timeInMillis += 24 * 60 * 60 * 1000;
        }
    }
}
