/*
 * Checks that App starts WatchDogService and that the service returns START_STICKY. It also checks
 * that a screen-on broadcast sent after the service starts opens FloatEmptyStartServiceActivity
 * with from = dog_receiver. That activity finishes in onCreate and starts the watchdog again.
 * started drains Robolectric's queue of started services into a list, and waitFor polls it from
 * another thread's point of view while idling the main looper.
 */
package com.dramenix.dragonmap.common.push;

import android.app.Service;
import android.content.Intent;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.LaterRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import server.DragonServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watchdog service App starts, and how it comes back. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    /**
     * getNextStartedService removes each intent it returns, so every drained intent is kept in
     * seen; intents drained on earlier polls still count on later ones.
     */
    private static boolean started(List<Intent> seen, Class<?> service) {
        Intent next;
        while ((next = shadowOf(App.getInstance()).getNextStartedService()) != null) {
            seen.add(next);
        }
        return seen.stream().anyMatch(i -> service.getName().equals(i.getComponent().getClassName()));
    }

    @Test
    public void appStartsTheWatchDog() throws Exception {
        List<Intent> seen = new ArrayList<>();
        // App starts it on its own thread (every channel but tencent).
        LaterRun.waitFor(() -> started(seen, WatchDogService.class));
        ServiceController<WatchDogService> dog = Robolectric.buildService(WatchDogService.class).create();
        // START_STICKY asks the system to recreate the service after it is killed.
        assertEquals(Service.START_STICKY, dog.get().onStartCommand(new Intent(), 0, 1));
    }

    @Test
    public void screenOnBringsADeadWatchDogBack() throws Exception {
        // Creates and starts the service, which is what makes the screen-on broadcast below get
        // handled.
        Robolectric.buildService(WatchDogService.class).create().startCommand(0, 1);
        App.getInstance().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Polls up to 400 × 25 ms = 10 s, idling the main looper each time, because the activity
        // is started off the test's thread.
        LaterRun.waitFor(() -> shadowOf(App.getInstance()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(FloatEmptyStartServiceActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("dog_receiver", opened.getStringExtra("from"));

        // Only create runs: the activity must already be finishing at that point.
        FloatEmptyStartServiceActivity empty = Robolectric.buildActivity(FloatEmptyStartServiceActivity.class, opened).create().get();
        assertTrue(empty.isFinishing());
        // A new list, so only services started since the last drain count, in this case the one
        // the empty activity started.
        assertTrue(started(new ArrayList<>(), WatchDogService.class));
    }
}
