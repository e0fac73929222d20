/*
 * Checks that MainActivity, coming back from the background, shows a full-screen video
 * interstitial only when the app was away for at least 5 s and the user has no VIP. setUp makes a
 * later run, builds MainActivity, preloads the interstitial placement and then pauses and stops
 * the activity. Each test sets the moment the app left with LaterRun.backgroundSince and calls
 * comeBack. tearDown closes any showing ad and undoes the flags, and LaterRun.end goes last.
 */
package com.dramenix.dragonmap;

import android.content.Intent;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.dramenix.ads.core.DramenixAdSDK;
import com.dramenix.dragonmap.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ads.AdManager;
import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App's lifecycle callbacks: an interstitial when the app comes back after 5 s or more in the background. */
@RunWith(RobolectricTestRunner.class)
public class AppReturnAdTest {
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Before
    public void setUp() throws Exception {
        // Must come before MainActivity is built: it zeroes App's static activity count and
        // background time, empties the prefs and records the first open 16 × 60 000 = 960 000 ms
        // ago.
        LaterRun.start(16 * LaterRun.MINUTE);
        // Switched on here and off again in tearDown, so the flag doesn't carry over into later
        // tests.
        TTAdSdk.setTestFill(true);
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        // The splash preloads the interstitial (SplashActivity's ad callbacks).
        DramenixAdSDK.getInstance().setActivity(main.get());
        AdManager.preloadIfAllowed(AdManager.getInterPlacement());
        // Runs what the preload posted to the main thread while the activity is still in front.
        shadowOf(getMainLooper()).idle();
        // Leaves the app in the background; the time it left is overwritten by each test's
        // backgroundSince.
        main.pause().stop();
    }

    @After
    public void tearDown() throws Exception {
        // Closes whatever ad a test left showing before the switches below are reset.
        TTAdSdk.closeShowingAd(false);
        TTAdSdk.setTestFill(false);
        LaterRun.setVip(false);
        main.destroy();
        // Comes after destroy, so the next test's App starts as a first run.
        LaterRun.end();
    }

    private void comeBack() {
        // Same lifecycle steps a return from the background takes; the idle then runs what the
        // resume posted.
        main.restart().start().resume();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void afterFiveSecondsAnInterstitialShows() throws Exception {
        // 5000 ms is the edge the tests probe: 5000 shows an ad, while 4000 in the next test shows
        // none.
        LaterRun.backgroundSince(5000);
        comeBack();
        assertTrue(TTAdSdk.getShowingAd() instanceof TTFullScreenVideoAd);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("注意：您看到的是弹窗广告"));
    }

    @Test
    public void shorterAbsenceShowsNothing() throws Exception {
        LaterRun.backgroundSince(4000);
        comeBack();
        assertNull(TTAdSdk.getShowingAd());
    }

    @Test
    public void vipSeesNoInterstitial() throws Exception {
        LaterRun.setVip(true);
        // 60 000 ms is far past 5 s, so only the VIP user can explain why no ad shows.
        LaterRun.backgroundSince(60000);
        comeBack();
        assertNull(TTAdSdk.getShowingAd());
    }
}
