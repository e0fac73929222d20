/*
 * Hosts the map settings fragment beside map managers built by hand, then checks that tapping its
 * controls changes those managers' maps, though the fragment is never handed the managers. The
 * first test wires a Mapbox manager and a Baidu manager to the same host. The second drives a
 * MapBoxViewManager's own zoom and ruler controls. Each Mapbox manager's map is read only after
 * the main looper is idled following init.
 */
package com.dramenix.dragonmap.ui.home.online.map;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;


import com.dramenix.dragonmap.CommonHost;
import com.dramenix.dragonmap.R;
import com.baidu.mapapi.map.BaiduMap;
import com.dramenix.dragonmap.ui.home.online.BDViewManager;
import com.dramenix.dragonmap.ui.home.online.CommonMapBoxViewManager;
import com.dramenix.dragonmap.ui.home.online.MapBoxViewManager;
import com.mapbox.mapboxsdk.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older map settings page: a style, rotation or traffic change reaches the Mapbox and Baidu managers' maps. */
@RunWith(RobolectricTestRunner.class)
public class MapSettingsFragmentTest {

    @Test
    public void styleAndRotationChangesReachTheMap() {
        CommonHost host = CommonHost.host(MapSettingsFragment.newInstance());

        FrameLayout parent = new FrameLayout(host);
        MapView mapView = new MapView(host);
        mapView.setId(R.id.mapboxMapView);
        parent.addView(mapView);
        // setMapVisible is overridden to do nothing; the checks read manager.mapboxMap directly.
        CommonMapBoxViewManager manager = new CommonMapBoxViewManager() {
            @Override
            public void setMapVisible(boolean isMap) {
            }
        };
        // The manager is given the parent holding a MapView with id mapboxMapView; idling lets the
        // map and its first style load before the URI is read.
        manager.init(host, parent, null);
        shadowOf(getMainLooper()).idle();
        assertEquals("mapbox://styles/demouser/ckrhapdai13wn17nndvap3bfy", manager.mapboxMap.getStyle().getUri());

        // The streets choice changes the style URI without an extra idle.
        host.findViewById(R.id.rb_streets).performClick();
        assertEquals("mapbox://styles/demouser/ckrhawk5p32f017o11dvev1vg", manager.mapboxMap.getStyle().getUri());

        // One tap on the rotate row leaves rotate gestures enabled.
        host.findViewById(R.id.layout_rotate).performClick();
        assertTrue(manager.mapboxMap.getUiSettings().isRotateGesturesEnabled());

        // The Baidu manager works on its own inflated screen and is made visible before the
        // standard type and traffic taps, which must still reach its map.
        ViewGroup screen = (ViewGroup) LayoutInflater.from(host).inflate(R.layout.layout_online_map_managers, null);
        BDViewManager baidu = new BDViewManager();
        baidu.init(host, screen, null);
        baidu.setMapVisible(true);
        host.findViewById(R.id.rb_standard).performClick();
        host.findViewById(R.id.layout_traffic).performClick();
        // The Baidu MapView is taken as the first child of map_container on the inflated screen.
        BaiduMap baiduMap = ((com.baidu.mapapi.map.MapView) ((ViewGroup) screen.findViewById(R.id.map_container)).getChildAt(0)).getMap();
        assertEquals(BaiduMap.MAP_TYPE_NORMAL, baiduMap.getMapType());
        assertTrue(baiduMap.isTrafficEnabled());
    }

    @Test
    public void mapboxManagerZoomsAndOpensTheRuler() {
        // A host with no fragment supplies only the activity context for the manager.
        CommonHost host = CommonHost.host(null);
        ViewGroup screen = (ViewGroup) LayoutInflater.from(host).inflate(R.layout.layout_online_map_managers, null);
        MapBoxViewManager manager = new MapBoxViewManager();
        manager.init(host, screen, null);
        shadowOf(getMainLooper()).idle();
        manager.setMapVisible(true);
        // After moving to 30, 120, one zoom-in tap leaves the camera at zoom 3.0 with longitude
        // still 120.
        manager.moveTo(30, 120, false, false);

        screen.findViewById(R.id.zoom_in_layout).performClick();
        assertEquals(3.0, manager.mapboxMap.getCameraPosition().zoom, 0);
        assertEquals(120, manager.mapboxMap.getCameraPosition().target.getLongitude(), 0);

        // Tapping the ruler row shows the ruler card.
        screen.findViewById(R.id.ruler_layout).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ruler_card).getVisibility());
    }
}
