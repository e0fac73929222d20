/*
 * Robolectric tests of MainActivity's map tab, backed by a Mapbox MapView. Before each test the
 * shared process state is reset and the static full-screen flag is cleared. Each test then opens
 * the tab as the app does and works with the MapView found as the first child of the map
 * container. The tests cover the chosen style and the zoom buttons, moving to a simulated GPS fix,
 * the location rationale dialog and permission request, full-screen toggling by map taps, saved
 * markers for the visible category, and the buttons that start the settings, search and
 * saved-places screens.
 */
package com.dramenix.dragonmap.ui.home;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.dramenix.dragonmap.FreshProcess;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.online.MapMarker;
import com.dramenix.dragonmap.ui.home.collcet.MapCollectActivity;
import com.dramenix.dragonmap.ui.home.search.SearchActivity;
import com.dramenix.dragonmap.ui.main.MainActivity;
import com.dramenix.dragonmap.util.base.PrefsUtils;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.storage.MarkDao;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tab 0, the map screen, reached from MainActivity's bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * The activity from the latest openMapTab call, used to find controls and started intents; it
     * is null until openMapTab runs.
     */
    private MainActivity main;

    /** The app's server replacement, before the app's classes read where their server is. */
    @org.junit.BeforeClass
    public static void startServer() throws Exception {
        server.DragonServer.startShared();
    }

    @Before
    public void freshProcess() {
        // Both resets run before every test so that static state changed by one test, such as the
        // full-screen flag that map taps flip, does not carry into the next.
        FreshProcess.reset();
        HomeFragment.isFullScreen = false;
    }

    /** Starts MainActivity as SplashActivity does and taps the map tab. */
    private MapView openMapTab() {
        main = FreshProcess.openMapTab();
        // The MapView is the first child of the map container.
        return (MapView) ((ViewGroup) main.findViewById(R.id.map_container)).getChildAt(0);
    }

    /**
     * Collects the text field of every point annotation in the first manager of the Mapbox
     * annotation plugin; if no manager exists, get(0) throws.
     */
    static List<String> markerTitles(MapView mapView) {
        List<String> titles = new ArrayList<>();
        AnnotationPlugin plugin = mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        PointAnnotationManager manager = (PointAnnotationManager) plugin.getAnnotationManagers().get(0);
        for (PointAnnotation a : manager.getAnnotations()) {
            titles.add(a.getTextField());
        }
        return titles;
    }

    @Test
    public void mapTabShowsTheChosenMapboxStyleAndZooms() {
        MapView mapView = openMapTab();

        assertEquals("mapbox://styles/example-user/style-satellite-streets",
                mapView.getMapboxMap().getStyle().getStyleURI());
        double zoom = mapView.getMapboxMap().getCameraState().getZoom();
        main.findViewById(R.id.action_level_add).performClick();
        // One zoom-in adds exactly one level, and two zoom-outs then end one level below the
        // start.
        assertEquals(zoom + 1, mapView.getMapboxMap().getCameraState().getZoom(), 1e-9);
        main.findViewById(R.id.action_level_sub).performClick();
        main.findViewById(R.id.action_level_sub).performClick();
        assertEquals(zoom - 1, mapView.getMapboxMap().getCameraState().getZoom(), 1e-9);
    }

    @Test
    public void myLocationMovesTheMapToTheFix() {
        MapView mapView = openMapTab();
        Application app = RuntimeEnvironment.getApplication();
        // The permission, an enabled GPS provider and a simulated fix are all set before the tap.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);

        main.findViewById(R.id.action_location).performClick();
        // Idling the main looper runs the posted work that moves the camera.
        shadowOf(getMainLooper()).idle();

        Point center = mapView.getMapboxMap().getCameraState().getCenter();
        assertEquals(121.4737, center.longitude(), 1e-6);
        assertEquals(31.2304, center.latitude(), 1e-6);
    }

    @Test
    public void myLocationWithoutPermissionExplainsAndAsks() {
        openMapTab();
        main.findViewById(R.id.action_location).performClick();
        // Without the permission, the tap opens a rationale dialog titled for location instead of
        // moving the map.
        shadowOf(getMainLooper()).idle();

        com.afollestad.materialdialogs.MaterialDialog dialog =
                (com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("定位", dialog.getTitleView().getText().toString());
        // The dialog's positive button triggers the fine-location permission request.
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void tappingTheMapTogglesFullScreenAndTheBottomBar() {
        MapView mapView = openMapTab();
        View bottomBar = main.findViewById(R.id.bottom_bar);
        View controls = main.findViewById(R.id.controls_layout);

        mapView.tap(Point.fromLngLat(100, 30));
        // 400 ms of looper time lets the posted toggle finish; the first tap hides both the bottom
        // bar and the controls, and the second shows them again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, bottomBar.getVisibility());
        assertEquals(View.GONE, controls.getVisibility());

        mapView.tap(Point.fromLngLat(100, 30));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    @Test
    public void savedPlacesOfTheVisibleCategoryAreDrawnAsMarkers() {
        Application app = RuntimeEnvironment.getApplication();
        MapMarker marker = new MapMarker();
        marker.setId("1");
        marker.setTitle("老家");
        marker.setCategory("全部");
        marker.setLatitude(30.5);
        marker.setLongitude(114.3);
        marker.setColorType(9002);
        marker.setCoordinateType(1001);
        // The marker is stored and its category is made the visible one before the tab opens, so
        // it is drawn on the first load.
        MarkDao.getInstance(app).saveMarker(marker);
        PrefsUtils.putString2(app, "key_cur_visible_category", "全部");

        MapView mapView = openMapTab();

        assertTrue(markerTitles(mapView).contains("老家"));
    }

    @Test
    public void buttonsOpenSettingsSearchAndSavedPlaces() {
        openMapTab();
        main.findViewById(R.id.action_setting).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), settings.getComponent().getClassName());
        // Settings opens the common host activity with a fragment tag naming the map settings
        // fragment.
        assertEquals("fragment_map_setting", settings.getStringExtra("fragment_tag"));

        main.findViewById(R.id.action_search).performClick();
        // Each getNextStartedActivity call consumes the next started intent, so the three checks
        // read them in tap order.
        assertEquals(SearchActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.action_collect).performClick();
        assertEquals(MapCollectActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
