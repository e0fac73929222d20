/*
 * Opens a map's summary page and unlocks its download in each of three ways: 20 gold, a reward
 * video when ads are allowed, or VIP. pressDownload taps the action button and confirms the
 * dialog. Each test then waits for the dialog to close before checking the user's gold, the map's
 * downloaded flag, the buy record, the stored watch time and the viewer that is started. tearDown
 * turns the ad SDK's test fill off after every test, because the reward-video test turns it on.
 */
package com.dramenix.dragonmap.ui.discover.map;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.model.online.OnlineMap;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.discover.Background;
import com.dramenix.dragonmap.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ads.AdManager;
import app.storage.BuyRecordDao;
import app.storage.OnlineMapDao;
import onlinemap.OnlineMapManager;
import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A map's summary page: unlock by 20 gold, a reward video or VIP, the download and its records. */
@RunWith(RobolectricTestRunner.class)
public class MapUnlockTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Before
    public void setUp() {
        Background.freshProcess();
    }

    @After
    public void tearDown() {
        TTAdSdk.setTestFill(false);
    }

    /** Opens the library's world terrain map (not free) from the Discover tab. */
    private static CommonActivity openTerrainMap() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Uses the library's wait for data, then taps row 2, the m_world_terrain map.
        RecyclerView grid = MapLibraryTest.openLibrary(main);
        Background.item(grid, 2).performClick();
        return Background.follow(main, CommonActivity.class);
    }

    private static MaterialDialog pressDownload(CommonActivity summary) {
        summary.findViewById(R.id.btn_action).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void twentyGoldUnlockAndTheDownloadIsRecorded() {
        // 25 gold against a 20-gold price: 25 - 20 leaves 5.
        Background.logIn(false, 25);
        CommonActivity summary = openTerrainMap();
        assertEquals("下载需要消耗20金币", ((TextView) summary.findViewById(R.id.tv_status)).getText().toString());
        MaterialDialog dialog = pressDownload(summary);
        assertTrue(dialog.getContentView().getText().toString().contains("世界地形图"));
        Background.until(() -> !dialog.isShowing());

        assertEquals(5, UserProxy.getInstance().getUser().getGold());
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        OnlineMap map = OnlineMapManager.getInstance().getMapById("m_world_terrain");
        assertTrue(map.isDownloaded());
        // The purchase is recorded under the map's original URL.
        assertTrue(BuyRecordDao.getInstance(App.getInstance()).hasRecord(map.getOriginalUrl()));
        // After the download, the stored map row carries a watch time above 0.
        assertTrue(OnlineMapDao.getInstance(App.getInstance()).loadMaps().get("m_world_terrain").getLocalWatchTime() > 0);
        Intent viewer = shadowOf(summary).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer is given the path of the downloaded local file.
        assertEquals(map.getLocalStorageFile().getAbsolutePath(), viewer.getStringExtra("mapPath"));
    }

    @Test
    public void tooLittleGoldIsRefused() {
        // With 19 gold, one short of 20, the dialog stays open, no gold is taken and nothing is
        // downloaded.
        Background.logIn(false, 19);
        CommonActivity summary = openTerrainMap();
        MaterialDialog dialog = pressDownload(summary);
        assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(19, UserProxy.getInstance().getUser().getGold());
        assertFalse(OnlineMapManager.getInstance().getMapById("m_world_terrain").isDownloaded());
    }

    @Test
    public void aRewardVideoUnlocksWhenAdsAreAllowedAndVipNeedsNothing() {
        // Ads are allowed, the SDK is set to fill requests and ads are initialised before the page
        // opens, so the page shows 视频解锁 instead of a gold price.
        Background.adsAllowed();
        TTAdSdk.setTestFill(true);
        AdManager.initAds(App.getInstance());
        CommonActivity summary = openTerrainMap();
        assertEquals("视频解锁", ((TextView) summary.findViewById(R.id.tv_status)).getText().toString());
        MaterialDialog dialog = pressDownload(summary);
        // Two seconds of main-looper time let the video start while the dialog stays open.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(dialog.isShowing());
        // closeShowingAd(true) must find a showing ad; after it closes, the dialog closes and the
        // map is downloaded.
        assertTrue(TTAdSdk.closeShowingAd(true));
        Background.until(() -> !dialog.isShowing());
        assertTrue(OnlineMapManager.getInstance().getMapById("m_world_terrain").isDownloaded());

        // a VIP downloads without gold or video
        Background.logIn(true, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // The China terrain map is opened directly by id, so it is not the map that was just
        // unlocked.
        CommonActivity.openOnlineMapDetails(main, "m_china_terrain");
        summary = Background.follow(main, CommonActivity.class);
        // For a VIP the status reads 免费, and the confirmed download needs no gold, since the user
        // holds 0.
        assertEquals("免费", ((TextView) summary.findViewById(R.id.tv_status)).getText().toString());
        MaterialDialog vipDialog = pressDownload(summary);
        Background.until(() -> !vipDialog.isShowing());
        assertTrue(OnlineMapManager.getInstance().getMapById("m_china_terrain").isDownloaded());
    }
}
