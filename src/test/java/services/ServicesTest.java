package services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.dramenix.ads.core.DramenixAdSDK;
import com.dramenix.ads.core.model.listener.SimpleAdListener;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.common.abtest.OPManager;
import com.dramenix.dragonmap.common.push.BootCompletedReceive;
import com.dramenix.dragonmap.common.push.NotificationReceiver;
import com.umeng.analytics.MobclickAgent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ads.AdManager;
import app.core.ServerTimeSync;
import app.map.SafeAnalytics;
import app.reminder.ReminderScheduler;
import app.settings.SettingsStore;
import app.settings.ContentType;
import server.DragonServer;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    private static void waitFor(java.util.function.BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(cond.getAsBoolean());
    }

    @Test
    public void serverTimeAndOnlineParams() throws Exception {
        ServerTimeSync.getInstance().reset();
        ServerTimeSync.getInstance().requestServerTime(null);
        waitFor(() -> ServerTimeSync.getInstance().getOffset() != null);
        waitFor(() -> OPManager.getInstance().getInterAdGapTime() == 60000);
        assertEquals(66, OPManager.getInstance().getHwAdVersionCode());
    }

    @Test
    public void remindersAndBoot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager am = (AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        waitFor(() -> shadowOf(am).getScheduledAlarms().size() == 7);
        new BootCompletedReceive().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> shadowOf(am).getScheduledAlarms().size() == 7);
        Intent fired = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(1, fired.getIntExtra("type", 0));
        // Robolectric's framework clock starts in 1970: move it to now, so "pushed today" means today.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // an activity in front: no notification
        org.robolectric.android.controller.ActivityController<android.app.Activity> front =
                Robolectric.buildActivity(android.app.Activity.class).setup();
        assertTrue(App.getActivityCount() > 0);
        new NotificationReceiver().onReceive(app, fired);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        front.pause().stop();
        assertEquals(0, App.getActivityCount());
        new NotificationReceiver().onReceive(app, fired);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // once a day: a second alarm the same day posts nothing more
        new NotificationReceiver().onReceive(app, fired);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void analyticsKept() {
        MobclickAgent.clearEvents();
        SafeAnalytics.onEventWithParams("e_test", "action", "show");
        assertEquals("e_test", MobclickAgent.getEvents().get(0).id);
    }

    @Test
    public void rewardVideoWithTestFill() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerTimeSync.getInstance().reset();
        ServerTimeSync.getInstance().requestServerTime(null);
        waitFor(() -> ServerTimeSync.getInstance().getOffset() != null);
        // right after the first open the ads wait (15 minutes on this channel)
        assertFalse(AdManager.isFrequencyAllowed());
        DragonServer.startShared().setClockOffset(16 * 60 * 1000L);
        ServerTimeSync.getInstance().reset();
        ServerTimeSync.getInstance().requestServerTime(null);
        waitFor(() -> ServerTimeSync.getInstance().getOffset() != null);
        assertTrue(AdManager.isFrequencyAllowed());
        TTAdSdk.setTestFill(true);
        AdManager.initAds(app);
        android.app.Activity act = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        DramenixAdSDK.getInstance().setActivity(act);
        AdManager.preloadIfAllowed("rewardVideo");
        shadowOf(Looper.getMainLooper()).idle();
        final boolean[] rewarded = {false};
        assertTrue(AdManager.showRewardAd(act, "rewardVideo", new SimpleAdListener() {
            @Override
            public void onReward() {
                rewarded[0] = true;
            }
        }));
        assertTrue(TTAdSdk.closeShowingAd(true));
        assertTrue(rewarded[0]);
        TTAdSdk.setTestFill(false);
    }

    @Test
    public void ruleDialogShowsBodyAndGold() {
        android.app.Activity act = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        app.reminder.RuleDialog.show(act, "报！<font color='#fd9003'>牛魔王</font> 发现黄金15两", 15);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        android.widget.TextView content = d.findViewById(com.dramenix.dragonmap.R.id.content);
        assertTrue(content.getText().toString().contains("黄金15两"));
        d.findViewById(com.dramenix.dragonmap.R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
