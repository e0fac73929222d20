/*
 * Tests the elevation tool, which looks up the height at the map centre from the test server.
 * openAt stores 4012.6 for a fixed point and centres the map there. The tests then cover a VIP
 * user, a non-VIP user who watches a reward video before the query runs, and a new install that is
 * told the tool is for VIPs only. Teardown resets the VIP flag and the ad test fill so each test
 * starts from the same state.
 */
package com.dramenix.dragonmap.ui.discover.tool.elevation;

import android.app.Dialog;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.dramenix.ads.core.DramenixAdSDK;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.tool.Tool;
import com.dramenix.dragonmap.ui.discover.tool.ToolRun;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ads.AdManager;
import app.map.CoordinateConverter;
import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ElevationTest {
    /**
     * Coordinates in WGS-84, which is also the form shown in the info text.
     */
    private static final double LNG = 100.25, LAT = 29.5;

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @After
    public void tearDown() {
        ToolRun.setVip(false);
        TTAdSdk.setTestFill(false);
    }

    private static ElevationActivity openAt(DragonServer server) {
        // The height is stored under the GCJ-02 point while the camera is set to the WGS-84 one,
        // so the expected success needs the screen to convert the centre before querying.
        double[] gcj = CoordinateConverter.wgs84ToGcj02(LNG, LAT);
        server.putElevation(gcj[1], gcj[0], 4012.6);
        ElevationActivity screen = ToolRun.open(Tool.TOOL_ELEVATION, ElevationActivity.class);
        screen.mapboxMap.setCamera(new CameraOptions.Builder().center(Point.fromLngLat(LNG, LAT)).zoom(9.0).build());
        return screen;
    }

    @Test
    public void vipGetsTheElevationAtTheMapCentre() throws Exception {
        DragonServer server = ToolRun.serverAndClock();
        ToolRun.setVip(true);
        ElevationActivity screen = openAt(server);
        screen.findViewById(R.id.query_ad).performClick();
        // 4012.6 is expected as 4012, so the shown height drops the fraction rather than rounding
        // to 4013; the info line gives the centre to six decimals.
        ToolRun.waitFor(() -> "查询成功，4012米".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("经度：100.250000  纬度：29.500000\n海拔：4012米",
                ((TextView) screen.findViewById(R.id.elevation_info)).getText().toString());
    }

    @Test
    public void othersWatchARewardVideoFirst() throws Exception {
        DragonServer server = ToolRun.serverAndClock();
        ElevationActivity screen = openAt(server);
        // Requests are counted first so that only those made after the click are checked; the
        // trial dialog must come up without any elevation request.
        int before = server.getRequests().size();
        screen.findViewById(R.id.query_ad).performClick();
        MaterialDialog trial = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("功能试用", trial.getTitleView().getText().toString());
        assertFalse(server.getRequests().subList(before, server.getRequests().size()).contains("GET elevation"));

        // The video is watched to its end: the query runs.
        TTAdSdk.setTestFill(true);
        AdManager.initAds(App.getInstance());
        DramenixAdSDK.getInstance().setActivity(screen);
        AdManager.preloadIfAllowed(AdManager.getRewardVideoPlacement());
        shadowOf(getMainLooper()).idle();
        trial.getActionButton(DialogAction.POSITIVE).performClick();
        // The assertion checks that an ad was on screen to close; closing it with true is expected
        // to let the query go on to the success toast.
        assertTrue(TTAdSdk.closeShowingAd(true));
        ToolRun.waitFor(() -> "查询成功，4012米".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNewInstallWithoutVipIsToldItIsForVipsOnly() throws Exception {
        DragonServer server = ToolRun.serverAndClock();
        // First opened just now: no reward videos yet.
        ToolRun.firstOpened(0);
        ElevationActivity screen = openAt(server);
        screen.findViewById(R.id.query_ad).performClick();
        // Here the dialog's body holds the VIP-only message instead of the trial offer.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("此功能仅对VIP用户开放，您现在还不是VIP用户，无法使用此功能。",
                ((MaterialDialog) dialog).getContentView().getText().toString());
    }
}
