/*
 * Tests the 3D terrain screen, which opens from the map tab's R.id.action_terrain button only for
 * a VIP user. Each test resets the process and opens the map tab; becomeVip swaps in a user whose
 * JSON carries vip true, and open3d clicks the button, checks the intent and builds
 * Map3DTerrainActivity from it. The asserts read the terrain source and exaggeration from the
 * Mapbox style extension, the camera pitch and centre, the saved-place annotations, and the pitch
 * seek bar, which has to agree with the camera. The last test shows that an exaggeration chosen on
 * one open is used on the next open.
 */
package com.dramenix.dragonmap.ui.home.d3;

import android.content.Intent;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dramenix.dragonmap.FreshProcess;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.online.MapMarker;
import com.dramenix.dragonmap.model.user.User;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.home.search.SearchActivity;
import com.dramenix.dragonmap.ui.main.MainActivity;
import com.dramenix.dragonmap.util.base.GsonUtil;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.extension.style.StyleExtensionImpl;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.collect.CollectManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 3D terrain, opened by the map tab's 3D button behind its VIP gate. */
@RunWith(RobolectricTestRunner.class)
public class Map3DTerrainActivityTest {

    /**
     * Set by openMapTab before each test; the 3D button and the recorded intents are read from it.
     */
    private MainActivity main;

    /** The app's server replacement, before the app's classes read where their server is. */
    @org.junit.BeforeClass
    public static void startServer() throws Exception {
        server.DragonServer.startShared();
    }

    @Before
    public void openMapTab() {
        // Reset before the map tab opens so that the user, saved places and other state from an
        // earlier test do not carry over.
        FreshProcess.reset();
        main = FreshProcess.openMapTab();
    }

    private static void becomeVip() {
        // Replaces the current user with one parsed from JSON with vip true, which is all the gate
        // checks in these tests.
        UserProxy.getInstance().setUser(GsonUtil.fromJson("{\"uid\":\"u1\",\"name\":\"VIP\",\"vip\":true}", User.class));
    }

    private Map3DTerrainActivity open3d() {
        main.findViewById(R.id.action_terrain).performClick();
        // The VIP check happens before the start, so a non-VIP click records no intent here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Map3DTerrainActivity.class.getName(), intent.getComponent().getClassName());
        Map3DTerrainActivity terrain = Robolectric.buildActivity(Map3DTerrainActivity.class, intent).setup().get();
        // Idles so the style, the terrain and the annotations are in place before the caller
        // inspects them.
        shadowOf(getMainLooper()).idle();
        return terrain;
    }

    @Test
    public void nonVipUserIsStoppedByTheVipGate() {
        main.findViewById(R.id.action_terrain).performClick();

        // For a non-VIP user no activity starts; a showing MaterialDialog holds the VIP-only
        // message instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        MaterialDialog gate = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        assertEquals("此功能仅对VIP用户开放，您现在还不是VIP用户，无法使用此功能。", gate.getContentView().getText().toString());
    }

    @Test
    public void vipUserSeesTerrainWithSavedPlacesAndControls() {
        becomeVip();
        // A place with only an id, title and coordinates is enough to appear as a labelled
        // annotation on the terrain map.
        MapMarker camp = new MapMarker();
        camp.setId("1");
        camp.setTitle("大本营");
        camp.setLatitude(28.0);
        camp.setLongitude(86.85);
        CollectManager.getInstance().addMarker(camp);

        Map3DTerrainActivity terrain = open3d();
        MapView mapView = (MapView) ((ViewGroup) terrain.findViewById(R.id.map_container)).getChildAt(0);
        StyleExtensionImpl style = (StyleExtensionImpl) mapView.getMapboxMap().getStyle().getStyleExtension();
        assertEquals("TERRAIN_SOURCE", style.getTerrain().getSourceId());
        // On a first open the exaggeration is 1.0.
        assertEquals(1.0, style.getTerrain().getExaggeration(), 0);
        // The first open starts at the fixed Everest view, tilted.
        assertEquals(74.0, mapView.getMapboxMap().getCameraState().getPitch(), 0);
        List<String> titles = new ArrayList<>();
        AnnotationPlugin plugin = mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        for (PointAnnotation a : ((PointAnnotationManager) plugin.getAnnotationManagers().get(0)).getAnnotations()) {
            titles.add(a.getTextField());
        }
        assertTrue(titles.contains("大本营"));

        // Reset flattens the camera to pitch 0 and moves the pitch seek bar to 0 as well, keeping
        // the two in step.
        terrain.findViewById(R.id.btn_reset).performClick();
        assertEquals(0.0, mapView.getMapboxMap().getCameraState().getPitch(), 0);
        assertEquals(0, ((DiscreteSeekBar) terrain.findViewById(R.id.pitch_progress)).getProgress());
        terrain.findViewById(R.id.btn_search).performClick();
        Intent search = shadowOf(terrain).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // getIntExtra defaults to 0, so a search intent without the "from" extra fails this check.
        assertEquals(6, search.getIntExtra("from", 0));
    }

    @Test
    public void closingTheGossipOverlayKeepsTheTilt() {
        becomeVip();
        Map3DTerrainActivity terrain = open3d();
        MapView mapView = (MapView) ((ViewGroup) terrain.findViewById(R.id.map_container)).getChildAt(0);
        terrain.findViewById(R.id.btn_tool).performClick();
        MaterialDialog tools = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The tools list is laid out by hand so its item views exist; measure(0, 0) is the
        // UNSPECIFIED spec.
        tools.getRecyclerView().measure(0, 0);
        tools.getRecyclerView().layout(0, 0, 500, 1000);
        // Clicks the second item in the tools list, then closes that view with btn_exit.
        tools.getRecyclerView().getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();

        terrain.findViewById(R.id.btn_exit).performClick();
        // Runs the messages posted for up to one second, so any delayed camera change lands before
        // the pitch is read.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        assertEquals(74.0, mapView.getMapboxMap().getCameraState().getPitch(), 0);
        // Both the camera and the seek bar keep the 74-degree tilt.
        assertEquals(74, ((DiscreteSeekBar) terrain.findViewById(R.id.pitch_progress)).getProgress());
    }

    @Test
    public void laterOpensStartAtTheMapCentreAndUseTheChosenExaggeration() {
        becomeVip();
        Map3DTerrainActivity first = open3d();
        first.findViewById(R.id.btn_tool).performClick();
        MaterialDialog tools = (MaterialDialog) ShadowDialog.getLatestDialog();
        tools.getRecyclerView().measure(0, 0);
        tools.getRecyclerView().layout(0, 0, 500, 1000);
        // The fourth tools item opens the exaggeration dialog; a value of 3 set on its seek bar
        // and confirmed also finishes the activity.
        tools.getRecyclerView().getChildAt(3).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((DiscreteSeekBar) dialog.findViewById(R.id.exaggeration_progress)).setProgress(3);
        dialog.findViewById(R.id.tvConfirm).performClick();
        assertTrue(first.isFinishing());

        Map3DTerrainActivity second = open3d();
        MapView mapView = (MapView) ((ViewGroup) second.findViewById(R.id.map_container)).getChildAt(0);
        StyleExtensionImpl style = (StyleExtensionImpl) mapView.getMapboxMap().getStyle().getStyleExtension();
        // The exaggeration of 3 picked on the first open is applied to the terrain on the second
        // open.
        assertEquals(3.0, style.getTerrain().getExaggeration(), 0);
        Point center = mapView.getMapboxMap().getCameraState().getCenter();
        // The second open starts at these coordinates, the same centre that
        // MapSettingsFragmentTest sees sent to the tile page.
        assertEquals(116.40395, center.longitude(), 1e-9);
        assertEquals(39.91507, center.latitude(), 1e-9);
    }
}
