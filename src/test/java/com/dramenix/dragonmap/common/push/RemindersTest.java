/*
 * Robolectric tests for the daily gold reminders. Before each test, app state and preferences are
 * reset and the framework clock is set to real time. Each test then waits until the app's startup
 * thread has scheduled seven alarms. A test fires an alarm's PendingIntent and idles the main
 * looper so the broadcast reaches NotificationReceiver, then inspects the shadow alarm and
 * notification managers. One test follows the notification tap through SplashActivity into
 * MainActivity and its two dialogs, and another cancels every alarm and sends a boot broadcast so
 * the alarms are scheduled again.
 */
package com.dramenix.dragonmap.common.push;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.LaterRun;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.ui.main.MainActivity;
import com.dramenix.dragonmap.ui.main.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily gold reminders: alarms, the notification, its tap, and the reboot. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * Read in setUp for each test, and its shadow lists the pending alarms that the tests fire and
     * count.
     */
    private AlarmManager alarms;
    private NotificationManager notifications;

    /**
     * Runs once before any test of the class, so the server is in place before the app's startup
     * work in setUp.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Before
    public void setUp() throws Exception {
        // Clears state and preferences before the app reads them, so a notification or mark left
        // by an earlier test does not carry over.
        LaterRun.resetAppState();
        LaterRun.freshPrefs();
        // The framework's clock starts in 1970: "pushed today" needs today.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The managers are fetched after the clock is set, through the application that this
        // test's setup just reset.
        alarms = (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // App schedules them at start, on its own thread.
        LaterRun.waitFor(() -> shadowOf(alarms).getScheduledAlarms().size() == 7);
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, even a failed one, so LaterRun's state set by setUp or by a
        // test's LaterRun.start ends here.
        LaterRun.end();
    }

    /** The alarm goes off: its broadcast reaches the receiver the manifest names. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // send() delivers the saved broadcast intent, and idling the paused main looper is what
        // runs the receiver, so assertions after fire see its effects.
        alarm.operation.send();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void appStartSchedulesSevenDailyRemindersAtEightPm() {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        // The earliest trigger must fall at 20:00, and every other alarm must be a whole number of
        // days after it. For example, the third day's alarm is first + 2 × 86,400,000 ms, and any
        // remainder other than 0 fails.
        long first = scheduled.stream().mapToLong(a -> a.triggerAtTime).min().getAsLong();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(first);
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            assertEquals(0, (alarm.triggerAtTime - first) % (24 * 60 * 60 * 1000L));
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(NotificationReceiver.class.getName(), intent.getComponent().getClassName());
            // Each alarm's intent carries its own amount from 10 to 19, and the body text must
            // quote that same number.
            int gold = intent.getIntExtra("gold", 0);
            assertTrue(gold >= 10 && gold < 20);
            assertTrue(intent.getStringExtra("body").contains("发现黄金" + gold + "两"));
        }
    }

    @Test
    public void notificationOnlyWhenNoScreenIsInFrontAndOnceADay() throws Exception {
        // peek leaves the alarm scheduled, so the same PendingIntent can be fired three times
        // below to test the receiver's gating.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // While MainActivity is resumed a screen is in front, so the first fire must post nothing.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        fire(alarm);
        assertEquals(0, shadowOf(notifications).size());

        // Pausing and stopping leaves no screen in front, so the next fire posts exactly one
        // notification.
        main.pause().stop();
        fire(alarm);
        assertEquals(1, shadowOf(notifications).size());
        // cancelAll empties the shadow list. The third fire must still leave it at zero because
        // today's notification was already sent.
        notifications.cancelAll();
        fire(alarm);
        assertEquals(0, shadowOf(notifications).size());
        main.destroy();
    }

    @Test
    public void tappingTheNotificationShowsTheGoldInRuleDialog() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        fire(alarm);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The tap opens SplashActivity, and the test builds that activity from this very intent so
        // its extras travel on.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

        LaterRun.start(16 * LaterRun.MINUTE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        shadowOf(getMainLooper()).idle();
        // Splash only records the activity it starts, so the test builds MainActivity from that
        // intent itself and whatever Splash put in it reaches MainActivity.
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        shadowOf(getMainLooper()).idle();

        // The expected amount is read back from the fired alarm's intent, and both dialogs must
        // show this number.
        int gold = shadowOf(alarm.operation).getSavedIntent().getIntExtra("gold", 0);
        // The rule dialog is chosen as the shown dialog that has an ok button, because other
        // dialogs may be shown as well.
        Dialog rule = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.ok) != null).findFirst().get();
        String text = ((TextView) rule.findViewById(R.id.content)).getText().toString();
        assertTrue(text.contains("发现黄金" + gold + "两"));
        rule.findViewById(R.id.ok).performClick();
        shadowOf(getMainLooper()).idle();
        // RuleDialog hands the gold on to the coin dialog.
        Dialog coin = ShadowDialog.getLatestDialog();
        assertTrue(!rule.isShowing() && coin.isShowing());
        // The coin dialog's increment text must end with "+ " and the amount, for example "+ 15"
        // for 15 gold.
        assertTrue(((TextView) coin.findViewById(R.id.incrementTV)).getText().toString().endsWith("+ " + gold));
    }

    @Test
    public void bootSchedulesThemAgain() throws Exception {
        // Cancelling each alarm by its PendingIntent empties the list, so the seven counted
        // afterwards appear only after the boot broadcast.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
        }
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        // The broadcast goes through the application context. The new scheduling is awaited
        // because it happens off the main thread.
        App.getInstance().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        LaterRun.waitFor(() -> shadowOf(alarms).getScheduledAlarms().size() == 7);
    }
}
