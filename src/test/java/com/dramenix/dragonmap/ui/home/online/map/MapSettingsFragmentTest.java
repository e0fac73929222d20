package com.dramenix.dragonmap.ui.home.online.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.ui.home.online.CommonMapBoxViewManager;
import com.dramenix.dragonmap.ui.home.online.MapBoxViewManager;
import com.mapbox.mapboxsdk.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older map settings page: a Mapbox style or rotation change reaches the Mapbox manager's map. */
@RunWith(RobolectricTestRunner.class)
public class MapSettingsFragmentTest {

    /** The CommonActivity host the settings page casts to. */
    public static class Host extends CommonActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected Fragment createFragment(Intent intent, String fragmentTag) {
            return MapSettingsFragment.newInstance();
        }
    }

    @Test
    public void styleAndRotationChangesReachTheMap() {
        Intent intent = new Intent().putExtra("fragment_tag", "map_settings").putExtra("params_hide_toolbar", true);
        Host host = Robolectric.buildActivity(Host.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();

        FrameLayout parent = new FrameLayout(host);
        MapView mapView = new MapView(host);
        mapView.setId(R.id.mapboxMapView);
        parent.addView(mapView);
        CommonMapBoxViewManager manager = new CommonMapBoxViewManager() {
            @Override
            public void setMapVisible(boolean isMap) {
            }
        };
        manager.init(host, parent, null);
        shadowOf(getMainLooper()).idle();
        assertEquals("mapbox://styles/demouser/ckrhapdai13wn17nndvap3bfy", manager.mapboxMap.getStyle().getUri());

        host.findViewById(R.id.rb_streets).performClick();
        assertEquals("mapbox://styles/demouser/ckrhawk5p32f017o11dvev1vg", manager.mapboxMap.getStyle().getUri());

        host.findViewById(R.id.layout_rotate).performClick();
        assertTrue(manager.mapboxMap.getUiSettings().isRotateGesturesEnabled());
    }

    @Test
    public void mapboxManagerZoomsAndOpensTheRuler() {
        Host host = Robolectric.buildActivity(Host.class, new Intent().putExtra("params_hide_toolbar", true)).setup().get();
        ViewGroup screen = (ViewGroup) LayoutInflater.from(host).inflate(R.layout.layout_online_map_managers, null);
        MapBoxViewManager manager = new MapBoxViewManager();
        manager.init(host, screen, null);
        shadowOf(getMainLooper()).idle();
        manager.setMapVisible(true);
        manager.moveTo(30, 120, false, false);

        screen.findViewById(R.id.zoom_in_layout).performClick();
        assertEquals(3.0, manager.mapboxMap.getCameraPosition().zoom, 0);
        assertEquals(120, manager.mapboxMap.getCameraPosition().target.getLongitude(), 0);

        screen.findViewById(R.id.ruler_layout).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ruler_card).getVisibility());
    }
}
