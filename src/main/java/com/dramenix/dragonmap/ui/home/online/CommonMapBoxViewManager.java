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
import com.dramenix.dragonmap.core.event.MapStyleChangedEvent;
import com.dramenix.dragonmap.core.event.MapLanguageChangedEvent;
import com.dramenix.dragonmap.ui.home.online.map.MapSettingsFragment;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.k_2;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.mapbox.mapboxsdk.plugins.localization.LocalizationPlugin;

import com.dramenix.dragonmap.core.event.MapRotateChangedEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shared Mapbox base for view managers. mapboxMap is set only in onMapReady and style only in
 * onStyleLoaded. Handlers that use them must not run before those callbacks.
 */
public abstract class CommonMapBoxViewManager implements IViewManager, OnMapReadyCallback,
        Style.OnStyleLoaded {

    /**
     * Maps the style chosen in settings to the style URL actually loaded. It is static and
     * refilled by every init; put overwrites existing keys, so repeated inits still leave four
     * entries.
     */
    public static Map<String, String> styleUrls = new HashMap<>();
    public MapboxMap mapboxMap;
    protected MapView mapView;
    protected Style style;
    protected k_2 locationComponent;
    protected Activity activity;

    @Override
    public void moveTo(double lat, double lng, boolean zoom, boolean force) {
        // No-op until onMapReady has run.
        if (mapboxMap == null) {
            return;
        }
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(new LatLng(lat, lng));
        builder.f(14.0);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(builder.b());
        mapboxMap.k(cameraUpdate);
    }

    /**
     * Runs after every setStyle, including style changes, so language and rotation are re-applied
     * to each new style. Passing null is fine because neither handler reads its event.
     */
    @Override
    public void onStyleLoaded(@NonNull Style style) {
        this.style = style;
        onMapLanguageChangedEvent(null);
        onMapRotateChangedEvent(null);

        UiSettings uiSettings = mapboxMap.D();
        uiSettings.n0(Color.LTGRAY);
        uiSettings.D0(Gravity.BOTTOM | Gravity.RIGHT);
        uiSettings.k0(Gravity.BOTTOM | Gravity.RIGHT);
        mapboxMap.D().l0(0, 0,
                (int) App.getContext().getResources().getDimension(R.dimen.qb_px_35), (int) App.getContext()
                        .getResources().getDimension(R.dimen.qb_px_20));
        mapboxMap.D().E0(0, 0,
                (int) App.getContext().getResources().getDimension(R.dimen.qb_px_75), (int) App.getContext()
                        .getResources().getDimension(R.dimen.qb_px_20));
    }

    @Override
    public void onMapReady(@NonNull MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
        // onStyleLoaded continues the setup once this style has loaded.
        mapboxMap.setStyle(getMapStyleUrl(), this);
        this.mapboxMap.i0(18.0);
    }

    /**
     * Returns null for a setting that has no entry in styleUrls.
     */
    protected String getMapStyleUrl() {
        String mapBoxStyle = MapSettingsFragment.getMapBoxStyle();
        return styleUrls.get(mapBoxStyle);
    }

    /**
     * styleUrls is filled before getMapAsync because onMapReady reads it.
     */
    public void init(Activity activity, ViewGroup parent,
                     Bundle savedInstanceState) {
        styleUrls.put("mapbox://styles/mapbox/streets-v11", "mapbox://styles/demouser/ckrhawk5p32f017o11dvev1vg");
        styleUrls.put("mapbox://styles/mapbox/satellite-streets-v11", "mapbox://styles/demouser/ckrhapdai13wn17nndvap3bfy");
        styleUrls.put("mapbox://styles/mapbox/outdoors-v11", "mapbox://styles/demouser/ckrhay3wi0eet18nd5ucducex");
        styleUrls.put("mapbox://styles/mapbox/satellite-v9", "mapbox://styles/mapbox/satellite-v9");

        this.activity = activity;
        EventBus.c().m(this);
        mapView = (MapView) parent.findViewById(R.id.mapboxMapView);
        mapView.E(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        try {
            mapView.F();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The activity is cleared after destroy; nothing may use it afterwards.
        activity = null;
        EventBus.c().o(this);
    }

    @Override
    public void onLowMemory() {
        try {
            mapView.G();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapLanguageChangedEvent(MapLanguageChangedEvent event) {
        // A new plugin is built on each call and bound to the current style, so this must run
        // after onStyleLoaded.
        LocalizationPlugin localizationPlugin = new LocalizationPlugin(mapView, mapboxMap,
                style);
        String language = MapSettingsFragment.getMapBoxLanguage();
        localizationPlugin.g(language);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapRotateChangedEvent(MapRotateChangedEvent event) {
        UiSettings uiSettings = mapboxMap.D();
        boolean enabled = MapSettingsFragment.isMapBoxRotateEnabled();
        uiSettings.H0(enabled);
        uiSettings.o0(false);
        if (!enabled) {
            mapboxMap.d0();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapStyleChangedEvent(MapStyleChangedEvent event) {
        // Reloads with the current setting; onStyleLoaded then re-applies language and rotation.
        mapboxMap.setStyle(getMapStyleUrl(), this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        try {
            mapView.H();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        try {
            mapView.I();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        try {
            mapView.K();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        try {
            mapView.L();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            mapView.J(outState);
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
