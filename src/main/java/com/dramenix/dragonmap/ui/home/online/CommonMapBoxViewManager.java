/*
 * Shared base for map managers built on the Mapbox SDK. init fills the style lookup, registers for
 * events and asks the MapView for its map. onMapReady stores the map and loads the style chosen in
 * settings, and onStyleLoaded stores the style, applies the language and rotation settings and
 * places the logo and attribution. Later language, rotation and style events reapply settings to
 * the loaded map, and a style change runs onStyleLoaded again. The lifecycle methods forward to
 * the MapView and print any exception instead of throwing it.
 */
package com.dramenix.dragonmap.ui.home.online;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import app.event.MapStyleChangedEvent;
import app.event.LanguageChangedEvent;
import com.dramenix.dragonmap.ui.home.online.map.MapSettingsFragment;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.mapbox.mapboxsdk.plugins.localization.LocalizationPlugin;

import app.event.RotateChangedEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class CommonMapBoxViewManager implements IViewManager, OnMapReadyCallback,
        Style.OnStyleLoaded {

    /**
     * Maps the style key saved in settings to the style URL that is actually loaded. It is static
     * and so shared by every instance, and init fills it.
     */
    public static Map<String, String> styleUrls = new HashMap<>();
    public MapboxMap mapboxMap;
    protected MapView mapView;
    protected Style style;
    protected LocationComponent locationComponent;
    protected Activity activity;

    /**
     * Animates to the point at a fixed zoom of 14; the zoom and force flags are not read. Does
     * nothing until onMapReady has set mapboxMap.
     */
    @Override
    public void moveTo(double lat, double lng, boolean zoom, boolean force) {
        if (mapboxMap == null) {
            return;
        }
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(new LatLng(lat, lng));
        builder.zoom(14.0);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(builder.build());
        mapboxMap.animateCamera(cameraUpdate);
    }

    @Override
    public void onStyleLoaded(@NonNull Style style) {
        this.style = style;
        onMapLanguageChangedEvent(null);
        onMapRotateChangedEvent(null);

        UiSettings uiSettings = mapboxMap.getUiSettings();
        uiSettings.setAttributionTintColor(Color.LTGRAY);
        uiSettings.setLogoGravity(Gravity.BOTTOM | Gravity.RIGHT);
        uiSettings.setAttributionGravity(Gravity.BOTTOM | Gravity.RIGHT);
        mapboxMap.getUiSettings().setAttributionMargins(0, 0,
                (int) App.getInstance().getResources().getDimension(R.dimen.qb_px_35), (int) App.getInstance()
                        .getResources().getDimension(R.dimen.qb_px_20));
        mapboxMap.getUiSettings().setLogoMargins(0, 0,
                (int) App.getInstance().getResources().getDimension(R.dimen.qb_px_75), (int) App.getInstance()
                        .getResources().getDimension(R.dimen.qb_px_20));
    }

    @Override
    public void onMapReady(@NonNull MapboxMap mapboxMap) {
        // setStyle answers through onStyleLoaded on this object once the style has loaded.
        this.mapboxMap = mapboxMap;
        mapboxMap.setStyle(getMapStyleUrl(), this);
        this.mapboxMap.setMaxZoomPreference(18.0);
    }

    /**
     * Returns null when the saved key is none of the four put in init, since HashMap.get returns
     * null for a missing key.
     */
    protected String getMapStyleUrl() {
        String mapBoxStyle = MapSettingsFragment.getMapBoxStyle();
        return styleUrls.get(mapBoxStyle);
    }

    public void init(Activity activity, ViewGroup parent,
                     Bundle savedInstanceState) {
        styleUrls.put("mapbox://styles/mapbox/streets-v11", "mapbox://styles/demouser/ckrhawk5p32f017o11dvev1vg");
        styleUrls.put("mapbox://styles/mapbox/satellite-streets-v11", "mapbox://styles/demouser/ckrhapdai13wn17nndvap3bfy");
        styleUrls.put("mapbox://styles/mapbox/outdoors-v11", "mapbox://styles/demouser/ckrhay3wi0eet18nd5ucducex");
        styleUrls.put("mapbox://styles/mapbox/satellite-v9", "mapbox://styles/mapbox/satellite-v9");

        this.activity = activity;
        EventBus.getDefault().register(this);
        mapView = (MapView) parent.findViewById(R.id.mapboxMapView);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        try {
            mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drops the activity reference once the view is destroyed.
        activity = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLowMemory() {
        try {
            mapView.onLowMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapLanguageChangedEvent(LanguageChangedEvent event) {
        // Builds a new plugin on each call against the current style, so it always targets the
        // most recently loaded style.
        LocalizationPlugin localizationPlugin = new LocalizationPlugin(mapView, mapboxMap,
                style);
        String language = MapSettingsFragment.getMapBoxLanguage();
        localizationPlugin.setMapLanguage(language);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapRotateChangedEvent(RotateChangedEvent event) {
        UiSettings uiSettings = mapboxMap.getUiSettings();
        boolean enabled = MapSettingsFragment.isMapBoxRotateEnabled();
        uiSettings.setRotateGesturesEnabled(enabled);
        // The compass stays off whatever the setting. With rotation disabled, the bearing is reset
        // to north so the map is not left rotated.
        uiSettings.setCompassEnabled(false);
        if (!enabled) {
            mapboxMap.resetNorth();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapStyleChangedEvent(MapStyleChangedEvent event) {
        mapboxMap.setStyle(getMapStyleUrl(), this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        try {
            mapView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        try {
            mapView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        try {
            mapView.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        try {
            mapView.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            mapView.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {

    }

    protected int getMapType() {
        return 4;
    }

}
