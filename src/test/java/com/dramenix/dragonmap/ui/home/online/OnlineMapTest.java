/*
 * Exercises the online Baidu map activity and the earth web view under Robolectric. Inputs go in
 * through test hooks: listener callbacks taken from the BaiduMap,
 * LocationClient.deliverTestLocation for fixes, DistrictSearch.setTestResult for search replies,
 * and shadow sensor events for heading. A shared local server is started once for the class. Tests
 * whose actions post work idle the main looper before asserting. The stubbed district reply is
 * cleared after every test, so it cannot carry into the next one.
 */
package com.dramenix.dragonmap.ui.home.online;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.DistrictSearch;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.ui.online.EarthActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import app.storage.MarkDao;
import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnlineMapTest {

    /**
     * Runs once before the first test, so every test's activity starts with the shared server
     * already up.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @After
    public void tearDown() {
        // After this reset the next test starts with no stubbed reply, the state in which the
        // district test expects its first search to find nothing.
        DistrictSearch.setTestResult(null);
    }

    private static BaiduMap mapOf(OnlineMapActivity activity) {
        return ((MapView) activity.findViewById(R.id.map)).getMap();
    }

    /**
     * A fix typed as GPS at 39.9, 116.4; the failed-fix test delivers it after a server-error fix,
     * and the sensor test delivers it before the heading events.
     */
    private static BDLocation gpsFix() {
        BDLocation fix = new BDLocation();
        fix.setLocType(BDLocation.TypeGpsLocation);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        return fix;
    }

    @Test
    public void emptyMarkerLayerExplainsItselfOnlyOnce() {
        // Clears saved markers so the marker layer is empty, whatever earlier tests stored.
        MarkDao.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).clearMarkers();
        OnlineMapActivity activity = Robolectric.buildActivity(OnlineMapActivity.class).setup().get();
        activity.findViewById(R.id.mark_visible_btn).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.dismiss();

        // Two more clicks show no new dialog, because the latest recorded dialog is still the
        // dismissed hint, so the hint appears only on the first click.
        activity.findViewById(R.id.mark_visible_btn).performClick();
        activity.findViewById(R.id.mark_visible_btn).performClick();
        assertEquals(hint, ShadowDialog.getLatestDialog());
    }

    @Test
    public void longPressCreatesACheckInMarkerThatIsSavedAndDrawn() {
        OnlineMapActivity activity = Robolectric.buildActivity(OnlineMapActivity.class).setup().get();
        // The long-click listener is called directly with a position; OK with an empty title shows
        // a toast and keeps the dialog open.
        mapOf(activity).getOnMapLongClickListener().onMapLongClick(new LatLng(39.9, 116.4));
        Dialog create = ShadowDialog.getLatestDialog();
        create.findViewById(R.id.ok_btn).performClick();
        assertEquals("请输入标注名称", ShadowToast.getTextOfLatestToast());
        assertTrue(create.isShowing());

        ((EditText) create.findViewById(R.id.title_et)).setText("故宫");
        ((EditText) create.findViewById(R.id.desc_et)).setText("午门");
        // With title and description filled in, OK saves the marker; idling lets the save and the
        // drawing finish before the checks.
        create.findViewById(R.id.ok_btn).performClick();
        shadowOf(getMainLooper()).idle();

        assertFalse(create.isShowing());
        assertEquals("故宫", MarkDao.getInstance(activity).loadMarkers().get(0).getTitle());
        // Index 0 holds only if nothing else was drawn on the map before the new marker.
        Marker drawn = (Marker) mapOf(activity).getOverlays().get(0);
        assertEquals(39.9, drawn.getPosition().latitude, 0);

        // Tapping it previews it; sharing asks Baidu for a short link, which can't be had here.
        mapOf(activity).getOnMarkerClickListener().onMarkerClick(drawn);
        // The latest dialog here is the marker preview opened by the click just above.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_btn).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.error_unknown), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void districtSearchOutlinesTheRegionOrSaysItWasNotFound() {
        OnlineMapActivity activity = Robolectric.buildActivity(OnlineMapActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit)).setText("海淀区");
        // This first search runs with no stubbed reply and is expected to show the not-found
        // toast.
        activity.findViewById(R.id.search_btn).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("未找到该区域", ShadowToast.getTextOfLatestToast());

        // The stub is one outline with three vertices at latitudes 39.9, 40.1 and 40.1.
        DistrictSearch.setTestResult(new DistrictResult(Collections.singletonList(Arrays.asList(
                new LatLng(39.9, 116.2), new LatLng(40.1, 116.2), new LatLng(40.1, 116.4)))));
        activity.findViewById(R.id.search_btn).performClick();
        shadowOf(getMainLooper()).idle();
        // The outline is the second overlay, and the map centres on 40.0, the middle of the 39.9
        // to 40.1 span. The vertex mean would be about 40.033, so the centre comes from the
        // outline's bounds.
        assertEquals(2, mapOf(activity).getOverlays().size());
        assertTrue(mapOf(activity).getOverlays().get(1) instanceof Polygon);
        assertEquals(40.0, mapOf(activity).getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void aFailedFirstFixLeavesTheCentringToTheFirstRealFix() {
        // Granting fine location before the activity is built lets it start locating as it starts.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        OnlineMapActivity activity = Robolectric.buildActivity(OnlineMapActivity.class).setup().get();
        // A server-error fix with Double.MIN_VALUE coordinates arrives first. The map still ends
        // centred on the later GPS fix, so the failed fix did not use up the first centring.
        BDLocation failed = new BDLocation();
        failed.setLocType(BDLocation.TypeServerError);
        failed.setLatitude(Double.MIN_VALUE);
        failed.setLongitude(Double.MIN_VALUE);
        LocationClient.deliverTestLocation(failed);
        LocationClient.deliverTestLocation(gpsFix());
        shadowOf(getMainLooper()).idle();

        assertEquals(39.9, mapOf(activity).getMapStatus().target.latitude, 1e-9);
        assertEquals(116.4, mapOf(activity).getMapStatus().target.longitude, 1e-9);
    }

    @Test
    public void aSlowSteadyTurnStillTurnsTheLocationArrow() {
        SensorManager sensors = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The orientation sensor is registered with the shadow manager before the activity is
        // built, so the activity can find it when it starts.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        OnlineMapActivity activity = Robolectric.buildActivity(OnlineMapActivity.class).setup().get();
        LocationClient.deliverTestLocation(gpsFix());
        shadowOf(getMainLooper()).idle();
        // Azimuths step by only 1.5 degrees each (10, 11.5, 13), and the arrow must still end at
        // 13, so small steps are not dropped.
        for (float azimuth : new float[]{10f, 11.5f, 13f}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{azimuth, 0, 0}).build());
        }
        assertEquals(13f, mapOf(activity).getLocationData().direction, 0);
    }

    @Test
    public void earthMapLoadsStandardClarityAndKeepsHdForVip() {
        // The activity starts with an empty Intent, and its web view is expected as the first
        // child of map_container, loaded at imgLevel=1.
        EarthActivity activity = Robolectric.buildActivity(EarthActivity.class, new Intent()).setup().get();
        WebView web = (WebView) ((android.view.ViewGroup) activity.findViewById(R.id.map_container)).getChildAt(0);
        assertTrue(web.getUrl().contains("imgLevel=1"));

        // Choosing index 1, "高清", with the first two arguments null shows a dialog, and the URL
        // still holds imgLevel=1, so the choice was not applied.
        activity.onClaritySelected(null, null, 1, "高清");
        Dialog vip = ShadowDialog.getLatestDialog();
        assertTrue(vip.isShowing());
        assertTrue(web.getUrl().contains("imgLevel=1"));
    }
}
