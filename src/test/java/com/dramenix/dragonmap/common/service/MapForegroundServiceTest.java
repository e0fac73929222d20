package com.dramenix.dragonmap.common.service;

import android.content.Intent;

import com.dramenix.dragonmap.App;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.DragonServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapForegroundServiceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Test
    public void startPutsTheTrackNoticeInTheForeground() {
        MapForegroundService.start();
        Intent started;
        do {
            // App's own start may have started the watchdog service first.
            started = shadowOf(App.getInstance()).getNextStartedService();
        } while (!MapForegroundService.class.getName().equals(started.getComponent().getClassName()));
        MapForegroundService service = Robolectric.buildService(MapForegroundService.class, started).create().get();
        assertEquals(1231, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("中国地图正在记录您的轨迹",
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
    }
}
