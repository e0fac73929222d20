/*
 * Robolectric tests of LoginUtils' trial and reward-video gates, each run on a fresh MainActivity
 * after Accounts.freshStart. A non-VIP user gets a trial dialog that offers the store or a video,
 * and with no video nothing is granted. A VIP user passes straight through without the store
 * offer. Reward videos grant only when closed after being watched to the end. Each test counts
 * grants in the granted counter, and tearDown resets the ad SDK's test fill and the server clock
 * so later tests start unchanged.
 */
package com.dramenix.dragonmap.util.base;

import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import ads.AdManager;
import login.Accounts;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginUtilsTest {

    /**
     * Incremented once each time LoginUtils calls back with a grant; a fresh instance per test
     * keeps counts separate.
     */
    private final AtomicInteger granted = new AtomicInteger();
    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        Accounts.server();
    }

    @Before
    public void setUp() throws Exception {
        Accounts.freshStart();
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Runs work the activity posted at startup, so later dialogs and toasts are not mixed with
        // it.
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        TTAdSdk.setTestFill(false);
        // Puts back the server clock that theVideoGrantsOnlyWhenWatchedToTheEnd moves ahead.
        Accounts.server().setClockOffset(0);
    }

    /**
     * Each dialog checked here is a MaterialDialog, so the cast gives access to its title and
     * action buttons.
     */
    private static MaterialDialog latest() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNonVipIsOfferedTheStoreOrAVideoAndGetsNothingWithoutOne() {
        LoginUtils.showTrialDialogWithAd(main, granted::incrementAndGet, "test");
        MaterialDialog trial = latest();
        assertEquals("功能试用", trial.getTitleView().getText().toString());
        // The neutral action opens the store, recognised by its recharge button.
        trial.getActionButton(DialogAction.NEUTRAL).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_recharge));

        // No video right after the first open: nothing is granted.
        trial.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(main.getString(R.string.tip_no_video_ad), ShadowToast.getTextOfLatestToast());
        // Closing with the no-video toast calls back nothing, so the count stays 0.
        assertEquals(0, granted.get());

        // The VIP-only dialog's positive action leads to the same store.
        LoginUtils.showVipOnlyDialog(main, "test");
        latest().getActionButton(DialogAction.POSITIVE).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_recharge));
    }

    @Test
    public void aVipIsLetThroughWithoutTheStoreOffer() throws Exception {
        Accounts.logInByPhone(main, "13800000008");
        // setVip(true, false) is what turns the logged-in user into a VIP here.
        UserProxy.getInstance().setVip(true, false);
        LoginUtils.showTrialDialog(main, "海拔", "试用", granted::incrementAndGet, "test");
        MaterialDialog trial = latest();
        // A VIP does not see the neutral store action.
        assertEquals(View.GONE, trial.getActionButton(DialogAction.NEUTRAL).getVisibility());
        trial.getActionButton(DialogAction.POSITIVE).performClick();
        // For a VIP, the positive action calls back exactly once, with no video involved.
        assertEquals(1, granted.get());
    }

    @Test
    public void theVideoGrantsOnlyWhenWatchedToTheEnd() throws Exception {
        // Moves the server clock ahead by 16 × 60 × 1000 = 960,000 ms, unlike the first test,
        // where no video was offered right after the first open.
        Accounts.moveServerClock(16 * 60 * 1000L);
        AdManager.initAds(RuntimeEnvironment.getApplication());

        // No fill: the loading dialog counts down, then says there is no video.
        LoginUtils.tryShowRewardAd(main, granted::incrementAndGet);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.loading_video_title));
        // Idling the looper for 6 seconds runs the loading dialog's countdown to its end, which
        // then shows the no-video toast.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(main.getString(R.string.tip_no_video_ad), ShadowToast.getTextOfLatestToast());
        assertEquals(0, granted.get());

        TTAdSdk.setTestFill(true);
        // With test fill on, a preload followed by an idle leaves a video ready, so
        // tryShowRewardAd returns true.
        AdManager.preloadIfAllowed(AdManager.getRewardVideoPlacement());
        shadowOf(getMainLooper()).idle();
        assertTrue(LoginUtils.tryShowRewardAd(main, granted::incrementAndGet));
        // closeShowingAd returns true when an ad was showing; closing it with false grants
        // nothing.
        assertTrue(TTAdSdk.closeShowingAd(false));
        assertEquals(0, granted.get());
        // A new preload is needed before the second video is shown.
        AdManager.preloadIfAllowed(AdManager.getRewardVideoPlacement());
        shadowOf(getMainLooper()).idle();
        assertTrue(LoginUtils.tryShowRewardAd(main, granted::incrementAndGet));
        // Closing with true, watched to the end, calls back exactly once.
        assertTrue(TTAdSdk.closeShowingAd(true));
        assertEquals(1, granted.get());
    }
}
