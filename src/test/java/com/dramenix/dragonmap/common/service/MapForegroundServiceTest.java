/*
 * Robolectric test that a trip recording raises the foreground track notice and that stopping the
 * recording takes the notice down. Before the test, a fresh account state is set up, the
 * OrbitTracker and LocationService singletons are cleared by reflection, and fine location is
 * granted. The test opens the record screen inside CommonActivity, feeds it a test location, and
 * starts and confirms a recording. It then finds MapForegroundService among the started services,
 * creates it, and checks the notification id and title. Pressing stop and confirming must stop
 * that same service.
 */
package com.dramenix.dragonmap.common.service;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.core.location.LocationService;
import com.dramenix.dragonmap.model.user.User;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.home.online.orbit.OrbitTracker;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import login.Accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The track-recording notice: a trip recording (OrbitRecordFragment) starts it and its stop ends it. */
@RunWith(RobolectricTestRunner.class)
public class MapForegroundServiceTest {

    @Before
    public void fresh() throws Exception {
        Accounts.server();
        Accounts.freshStart();
        // Sets each class's static instance field to null so no object bound to the previous
        // test's application carries over. If a class has no such field, setup fails with
        // NoSuchFieldException.
        for (Class<?> owner : new Class<?>[]{OrbitTracker.class, LocationService.class}) {
            Field field = owner.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // The permission is granted before any screen is built.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Presses the positive button of the newest dialog, which must be a MaterialDialog or the cast
     * fails.
     */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void aRecordingHoldsTheTrackNoticeUntilItStops() {
        // A VIP user is set before the record screen is built.
        UserProxy.getInstance().setUser(new Gson().fromJson("{\"uid\":\"notice-1\",\"vip\":true}", User.class));
        Activity record = Robolectric.buildActivity(CommonActivity.class, new Intent()
                .putExtra("fragment_tag", "fragment_orbit_record").putExtra("params_hide_toolbar", true)).setup().get();
        BDLocation location = new BDLocation();
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        location.setAddrStr("天安门");
        // The location is delivered through LocationClient's test hook before start is pressed.
        LocationClient.deliverTestLocation(location);
        record.findViewById(R.id.record_start_button).performClick();
        confirm();

        Intent started;
        do {
            // App's own start may have started the watchdog service first.
            started = shadowOf(App.getInstance()).getNextStartedService();
        } while (!MapForegroundService.class.getName().equals(started.getComponent().getClassName()));
        // The started intent is passed to buildService so the service sees the same extras.
        // create() alone is enough for the foreground notification checked next.
        MapForegroundService service = Robolectric.buildService(MapForegroundService.class, started).create().get();
        assertEquals(1231, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("中国地图正在记录您的轨迹",
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());

        // Stop goes through the same confirmation dialog as start.
        record.findViewById(R.id.stop_button).performClick();
        confirm();
        assertEquals(MapForegroundService.class.getName(),
                shadowOf(App.getInstance()).getNextStoppedService().getComponent().getClassName());
    }
}
