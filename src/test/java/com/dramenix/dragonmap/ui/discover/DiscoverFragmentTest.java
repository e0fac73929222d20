/*
 * Robolectric tests of the Discover tab inside MainActivity, using the shared server and
 * Background's helpers. Each test starts from fresh singletons. Tests that need ads call
 * Background.adsAllowed to stand in for an install first opened 20 minutes ago with server time
 * synced. The tests check the two pages and where each entry button leads, that a new install
 * hides the street view entry and shows only the VIP banner, and that the banner follows VIP
 * status and pays at most two video rewards a day. The ad SDK's test fill is switched off after
 * every test.
 */
package com.dramenix.dragonmap.ui.discover;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.discover.planet.PlanetActivity;
import com.dramenix.dragonmap.ui.discover.tool.ToolActivity;
import com.dramenix.dragonmap.ui.main.MainActivity;
import com.dramenix.dragonmap.util.base.PrefsUtils;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ads.AdManager;
import app.core.ServerTimeSync;
import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Before
    public void setUp() throws Exception {
        // Nulls the user, preference and data singletons so nothing read by a previous test leaks
        // in.
        Background.freshProcess();
    }

    @After
    public void tearDown() {
        // Runs even after a failed test, so test fill never reaches the next one.
        TTAdSdk.setTestFill(false);
    }

    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Idling runs the work the tab posts while it is being set up.
        shadowOf(getMainLooper()).idle();
        return main;
    }

    @Test
    public void tabShowsPagesAndTheEntryButtonsOpenTheirScreens() {
        // Set before MainActivity is built. Without it the street view entry stays hidden, as the
        // next test shows.
        Background.adsAllowed();
        MainActivity main = main();
        ViewPager pages = main.findViewById(R.id.pager);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals("百年地图", pages.getAdapter().getPageTitle(0));
        assertEquals("旅游攻略", pages.getAdapter().getPageTitle(1));

        View streetView = main.findViewById(R.id.discoverMap);
        assertEquals(View.VISIBLE, streetView.getVisibility());
        streetView.performClick();
        // Street view opens a screen whose fragment tag is fragment_qqjj.
        assertEquals("fragment_qqjj", shadowOf(main).getNextStartedActivity().getStringExtra("fragment_tag"));
        main.findViewById(R.id.discoverBook).performClick();
        Intent quiz = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals("fragment_bk_knowledge_world", quiz.getStringExtra("fragment_tag"));
        main.findViewById(R.id.discoverTools).performClick();
        // follow also checks that the started class is ToolActivity and builds it.
        Background.follow(main, ToolActivity.class);
        main.findViewById(R.id.discoverPlanet).performClick();
        Background.follow(main, PlanetActivity.class);
    }

    @Test
    public void newInstallHidesAdEntriesAndStreetViewNeedsTheServerTime() {
        MainActivity main = main();
        // a new install: no ads yet, so no street view entry and only the VIP offer in the banner
        assertEquals(View.GONE, main.findViewById(R.id.discoverMap).getVisibility());
        Banner banner = main.findViewById(R.id.discoverTopBanner);
        assertEquals(1, banner.getRealCount());
        assertEquals(R.drawable.banner_not_vip, banner.getAdapter().getRealData(0));
        // With the offset cleared, tapping the hidden entry gives the network error toast and
        // starts no activity.
        ServerTimeSync.getInstance().reset();
        main.findViewById(R.id.discoverMap).performClick();
        assertEquals("网络错误，请联网或重启App后再试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static void clickBanner(Banner banner, int position) {
        BannerAdapter adapter = banner.getAdapter();
        // Builds and binds a new holder outside the banner's own layout. The real position plus
        // one is passed, so real item 1 is bound at adapter position 2.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(banner.getContext()), 0);
        adapter.onBindViewHolder(holder, position + 1);
        holder.itemView.performClick();
    }

    @Test
    public void bannerFollowsVipAndGivesTwoVideoRewardsADay() {
        Background.adsAllowed();
        Background.logIn(true, 0);
        Banner banner = main().findViewById(R.id.discoverTopBanner);
        // A VIP user sees the _tmp drawable at real position 0.
        assertEquals(R.drawable.banner_not_vip_tmp, banner.getAdapter().getRealData(0));
        // Clearing VIP adds a second banner item once the main looper has run.
        UserProxy.getInstance().setVip(false, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, banner.getRealCount());

        TTAdSdk.setTestFill(true);
        // Test fill is set before initAds so the SDK then serves an ad.
        AdManager.initAds(App.getInstance());
        clickBanner(banner, 1);
        // Two seconds of looper time let the ad load and show before it is closed with true.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(TTAdSdk.closeShowingAd(true));
        shadowOf(getMainLooper()).idle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // The stored value is the server time, a comma and today's count, so after one reward it
        // ends in ",1".
        assertTrue(PrefsUtils.getString3(App.getInstance(), "key_watch_video_50_time", "").endsWith(",1"));

        // Writing the current server time with count 2 marks both of today's rewards as used, so
        // the next click is refused with the limit toast.
        PrefsUtils.putString2(App.getInstance(), "key_watch_video_50_time",
                ServerTimeSync.getInstance().getServerTime() + ",2");
        clickBanner(banner, 1);
        assertEquals("每天只有2次机会哦", ShadowToast.getTextOfLatestToast());
    }
}
