/*
 * Robolectric tests of AdManager's rules for when an ad may show, and of the screens that ask it
 * for ads, all run against one shared DragonServer. Each test moves LaterRun's clock to a time
 * after the first open and may switch on TTAdSdk test fill. It then drives activities, idling the
 * main looper so that posted work has run before it asserts. tearDown closes any showing ad, turns
 * test fill and VIP off, and puts the server's interAdGapTime and hwAdVersionCode back. It then
 * ends LaterRun, so each test starts from the same defaults. loadParams is how a test pulls server
 * params it has just changed.
 */
package ads;

import android.content.Intent;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.LaterRun;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.abtest.OPManager;
import com.dramenix.dragonmap.ui.home.search.SearchActivity;
import com.dramenix.dragonmap.ui.main.MainActivity;
import com.dramenix.dragonmap.util.base.LoginUtils;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.core.ServerTimeSync;
import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad rules of AdManager and the ads the screens ask it for. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * The package key that the server's online params are stored under, passed to every putParam
     * call.
     */
    private static final String APP = DragonServer.APP_PACKAGE;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; the tests and tearDown reach the same server through further
        // startShared calls.
        DragonServer.startShared();
    }

    @After
    public void tearDown() throws Exception {
        // The false argument closes without the watched-to-the-end reward (the reward test passes
        // true to earn it).
        TTAdSdk.closeShowingAd(false);
        TTAdSdk.setTestFill(false);
        LaterRun.setVip(false);
        // Back to 60 * 1000 = 60000 ms, because the interstitial test drops the gap to 0 and later
        // tests expect a gap.
        DragonServer.startShared().putParam(APP, "interAdGapTime", 60 * 1000);
        // Back to 66, because huaweiAdVersionComesFromOnlineParams lowers it to 65.
        DragonServer.startShared().putParam(APP, "hwAdVersionCode", 66);
        LaterRun.end();
    }

    /**
     * Blocks until the online params have been fetched again. The one-element array lets the
     * anonymous callback set a flag, since a captured local must be effectively final, and waitFor
     * returns only once onParams has run.
     */
    private static void loadParams() throws Exception {
        boolean[] done = {false};
        OPManager.getInstance().loadOnlineParams(App.getInstance(), new app.online.ParamsCallback() {
            @Override
            public void onParams(com.dramenix.bi.params.OnlineParams op) {
                done[0] = true;
            }

            @Override
            public void onParamsError(String error) {
            }
        });
        LaterRun.waitFor(() -> done[0]);
    }

    private static MainActivity startMain() {
        // setup() carries the activity through create, start and resume; idling the main looper
        // then runs the work those steps posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    @Test
    public void adsWaitForServerTimeAndFifteenMinutesAfterFirstOpen() throws Exception {
        // Fourteen minutes after the first open is one short of the fifteen the test name
        // requires, so both the frequency check and the reward placement are refused.
        LaterRun.start(14 * LaterRun.MINUTE);
        assertFalse(AdManager.isFrequencyAllowed());
        assertFalse(AdManager.canShowAd(AdManager.getRewardVideoPlacement()));
        // With the server offset cleared, the interstitial is refused even though the clock checks
        // no longer decide it.
        ServerTimeSync.getInstance().reset();
        assertFalse(AdManager.canShowAd(AdManager.getInterPlacement()));
        LaterRun.syncServerTime();
        // The server clock now runs 2 minutes ahead, so after the next sync the server time is 14
        // + 2 = 16 minutes past the first open and ads are allowed. This shows that server time,
        // not the device clock, is what counts.
        DragonServer.startShared().setClockOffset(2 * LaterRun.MINUTE);
        try {
            LaterRun.syncServerTime();
            assertTrue(AdManager.isFrequencyAllowed());
        } finally {
            // Runs even if the assertion fails, so no other test inherits the 2-minute skew.
            DragonServer.startShared().setClockOffset(0);
            LaterRun.syncServerTime();
        }
    }

    @Test
    public void huaweiWaitsThreeDays() throws Exception {
        // The channel App read from its manifest at start (the build's is xiaomi).
        java.lang.reflect.Field channel = App.class.getDeclaredField("channel");
        // The field is private, so the test opens it by reflection and sets it before the clock is
        // moved.
        channel.setAccessible(true);
        channel.set(App.getInstance(), "huawei");
        // Sixteen minutes clears the fifteen-minute rule, but this channel still refuses.
        LaterRun.start(16 * LaterRun.MINUTE);
        assertFalse(AdManager.isFrequencyAllowed());
        // 3 * 24 * 60 = 4320 minutes plus one gives 4321, one minute past three days, which is the
        // first point at which ads are allowed.
        LaterRun.start(3 * 24 * 60 * LaterRun.MINUTE + LaterRun.MINUTE);
        assertTrue(AdManager.isFrequencyAllowed());
    }

    @Test
    public void vipSeesOnlyRewardVideo() throws Exception {
        LaterRun.start(16 * LaterRun.MINUTE);
        // A VIP keeps the reward video, which pays them, while interstitial, splash and native
        // placements are all refused.
        LaterRun.setVip(true);
        assertTrue(AdManager.canShowAd(AdManager.getRewardVideoPlacement()));
        assertFalse(AdManager.canShowAd(AdManager.getInterPlacement()));
        assertFalse(AdManager.canShowAd("splash"));
        assertFalse(AdManager.canShowAd("commonNative"));
    }

    @Test
    public void interstitialKeepsTheGapFromOnlineParams() throws Exception {
        LaterRun.appParamsLoaded();
        LaterRun.start(16 * LaterRun.MINUTE);
        TTAdSdk.setTestFill(true);
        MainActivity main = startMain();
        // The interstitial is preloaded and the looper idled so that a filled ad is ready before
        // the show call.
        AdManager.preloadIfAllowed(AdManager.getInterPlacement());
        shadowOf(getMainLooper()).idle();
        // showInterNoGap shows the ad regardless of the gap. Closing it (true means an ad was
        // showing) starts the gap that the next call is measured against.
        AdManager.showInterNoGap(main, AdManager.getInterPlacement());
        assertTrue(TTAdSdk.closeShowingAd(false));
        shadowOf(getMainLooper()).idle();

        // Cleared so that the refusal below is event 0.
        MobclickAgent.clearEvents();
        // The second interstitial comes within the 60000 ms gap, so nothing shows and the event's
        // action is "no_gap_time".
        AdManager.showInter(main, AdManager.getInterPlacement());
        assertNull(TTAdSdk.getShowingAd());
        assertEquals("no_gap_time", MobclickAgent.getEvents().get(0).params.get("action"));

        // The gap becomes 0 on the server, but it takes effect only once loadParams has fetched
        // it. After that the same call shows a full-screen video ad.
        DragonServer.startShared().putParam(APP, "interAdGapTime", 0);
        loadParams();
        AdManager.showInter(main, AdManager.getInterPlacement());
        assertTrue(TTAdSdk.getShowingAd() instanceof TTFullScreenVideoAd);
    }

    @Test
    public void huaweiAdVersionComesFromOnlineParams() throws Exception {
        LaterRun.appParamsLoaded();
        // With the server's 66 the check passes. After 65 is stored and reloaded it fails, so the
        // online param, not a built-in value, decides it.
        assertTrue(AdManager.isHwAdVersionCurrent());
        DragonServer.startShared().putParam(APP, "hwAdVersionCode", 65);
        loadParams();
        assertFalse(AdManager.isHwAdVersionCurrent());
    }

    @Test
    public void preloadedRewardVideoRewardsOnlyWhenWatchedToTheEnd() throws Exception {
        LaterRun.start(16 * LaterRun.MINUTE);
        TTAdSdk.setTestFill(true);
        MainActivity main = startMain();
        int[] rewards = {0};
        // tryShowRewardAd returns true when it shows the reward video. The callback counts
        // rewards.
        assertTrue(LoginUtils.tryShowRewardAd(main, () -> rewards[0]++));
        assertTrue(TTAdSdk.getShowingAd() instanceof TTRewardVideoAd);
        TTAdSdk.closeShowingAd(false);
        shadowOf(getMainLooper()).idle();
        // The ad was closed before the end, so no reward was counted.
        assertEquals(0, rewards[0]);

        assertTrue(LoginUtils.tryShowRewardAd(main, () -> rewards[0]++));
        TTAdSdk.closeShowingAd(true);
        // Closing with true (watched to the end) runs the reward callback exactly once.
        assertEquals(1, rewards[0]);
    }

    @Test
    public void aRewardVideoDestroyedWithMainIsNotShownToTheNextMain() throws Exception {
        LaterRun.start(16 * LaterRun.MINUTE);
        TTAdSdk.setTestFill(true);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        AdManager.preloadIfAllowed(AdManager.getRewardVideoPlacement());
        shadowOf(getMainLooper()).idle();
        // The first main is destroyed after its ad was preloaded. The ad then shown to the second
        // main must not be one whose mediation manager was destroyed along with the first.
        first.pause().stop().destroy();
        MainActivity main = startMain();
        AdManager.preloadIfAllowed(AdManager.getRewardVideoPlacement());
        shadowOf(getMainLooper()).idle();
        // A null reward callback is accepted.
        assertTrue(LoginUtils.tryShowRewardAd(main, null));
        assertFalse(((TTRewardVideoAd) TTAdSdk.getShowingAd()).getMediationManager().isDestroyed());
    }

    @Test
    public void meTabShowsTheNativeAd() throws Exception {
        LaterRun.start(16 * LaterRun.MINUTE);
        TTAdSdk.setTestFill(true);
        MainActivity main = startMain();
        // The click target inside game_tab_key switches to the me tab, which loads the native ad.
        main.findViewById(R.id.game_tab_key).findViewById(R.id.click_target).performClick();
        shadowOf(getMainLooper()).idle();
        ViewGroup container = main.findViewById(R.id.bottom_ad_container);
        assertEquals("stand-in-ad", container.getChildAt(0).getTag());
    }

    @Test
    public void searchHistoryShowsTheNativeAd() throws Exception {
        LaterRun.start(16 * LaterRun.MINUTE);
        TTAdSdk.setTestFill(true);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("from", 1)).setup().get();
        shadowOf(getMainLooper()).idle();
        ViewGroup container = search.findViewById(R.id.ad_container);
        assertEquals("stand-in-ad", container.getChildAt(0).getTag());
    }
}
