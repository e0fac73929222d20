/*
 * Launches SplashActivity the way the launcher would, on a run started through LaterRun, and
 * checks when it moves on to MainActivity. The cases are no ad fill, a shown ad being closed, an
 * ad failing to render, slow server time and a VIP user. TTAdSdk switches decide whether an ad
 * fills or fails. A TestScheduler replaces the computation scheduler where timers must stand
 * still. MobclickAgent's recorded events show which paths ran, and tearDown puts every switch back
 * and ends the run so the tests don't depend on their order.
 */
package com.dramenix.dragonmap.ui.main;

import android.content.Intent;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.dramenix.dragonmap.LaterRun;
import com.dramenix.dragonmap.R;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import app.core.ServerTimeSync;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash ad of a later run (the first run asks for consent instead: StartTest). */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @After
    public void tearDown() throws Exception {
        TTAdSdk.closeShowingAd(false);
        TTAdSdk.setTestFill(false);
        TTAdSdk.setTestRenderFail(false);
        RxJavaPlugins.reset();
        DragonServer.startShared().setTimeHeld(false);
        LaterRun.setVip(false);
        LaterRun.end();
    }

    private static SplashActivity launch() {
        // A MAIN action with the LAUNCHER category matches a start from the home screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(getMainLooper()).idle();
        return splash;
    }

    private static void assertWentToMain(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private static boolean logged(String id, String value) {
        // An event matches on its id; with a null value any params pass, otherwise one param must
        // equal the value.
        return MobclickAgent.getEvents().stream().anyMatch(e -> e.id.equals(id)
                && (value == null || e.params.containsValue(value)));
    }

    @Test
    public void noFillGoesOnToMain() throws Exception {
        LaterRun.start(16 * LaterRun.MINUTE);
        MobclickAgent.clearEvents();
        SplashActivity splash = launch();
        // The ad is tried, and with no fill the splash still goes on to main and logs e_sp_next.
        assertTrue(logged("e_ad_splash", "try_show"));
        assertWentToMain(splash);
        assertTrue(logged("e_sp_next", null));
    }

    @Test
    public void shownAdStopsTheTimerAndItsCloseGoesOnToMain() throws Exception {
        LaterRun.start(16 * LaterRun.MINUTE);
        TestScheduler clock = new TestScheduler();
        // Computation timers move only when clock is advanced, so the 5 s step below is the only
        // time they see.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        TTAdSdk.setTestFill(true);
        SplashActivity splash = launch();
        ViewGroup adParent = splash.findViewById(R.id.adParent);
        // The filled ad's view is the first child of adParent and is recognized by its tag.
        assertEquals("stand-in-ad", adParent.getChildAt(0).getTag());
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
        // After 5 s of computation time and an idle looper nothing has started, so a shown ad
        // holds the splash open.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Closing the showing ad is what moves the splash on to main.
        assertTrue(TTAdSdk.closeShowingAd(true));
        assertWentToMain(splash);
    }

    @Test
    public void adThatFailsToRenderGoesOnToMainAtOnce() throws Exception {
        LaterRun.start(16 * LaterRun.MINUTE);
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        TTAdSdk.setTestFill(true);
        TTAdSdk.setTestRenderFail(true);
        // Render failure moves on without the clock being advanced at all.
        SplashActivity splash = launch();
        assertWentToMain(splash);
    }

    @Test
    public void slowServerTimeGivesUpAfterReadyTimeout() throws Exception {
        LaterRun.start(16 * LaterRun.MINUTE);
        ServerTimeSync.getInstance().reset();
        // Time sync is reset and the server holds its time answer, so the splash has no time to
        // proceed with.
        DragonServer.startShared().setTimeHeld(true);
        MobclickAgent.clearEvents();
        SplashActivity splash = launch();
        // Nothing has started at 1100 ms; the next 100 ms reach 1200 ms, when the timeout is
        // logged and the splash goes on.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(logged("e_sp_time", "timeout"));
        // After timing out, the ad is never tried.
        assertFalse(logged("e_ad_splash", "try_show"));
        assertWentToMain(splash);
        DragonServer.startShared().setTimeHeld(false);
        // The server's time answer is released and the test waits for an offset, so this test's
        // sync has finished before the next test starts.
        LaterRun.waitFor(() -> ServerTimeSync.getInstance().getOffset() != null);
    }

    @Test
    public void vipSkipsTheSplashAd() throws Exception {
        LaterRun.start(16 * LaterRun.MINUTE);
        LaterRun.setVip(true);
        TTAdSdk.setTestFill(true);
        MobclickAgent.clearEvents();
        SplashActivity splash = launch();
        assertFalse(logged("e_ad_splash", "try_show"));
        // Even with fill switched on, a VIP run neither tries an ad nor shows one.
        assertNull(TTAdSdk.getShowingAd());
        assertWentToMain(splash);
    }
}
