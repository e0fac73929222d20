/*
 * Drives the Mapbox map on the online home screen: it wires the bottom controls, reacts to map
 * taps and camera moves, and moves the camera to located positions. onStyleLoaded runs a one-time
 * setup that creates the overlay manager, registers the click, long-click and camera listeners,
 * starts location tracking and adds a scale bar. That setup uses views found in init, so init must
 * run before the style loads. Taps go first to the overlay manager, which holds the ruler points
 * that undo and redo act on. Long presses open a new-marker dialog whose marker is saved through
 * CollectManager. Location results from the engine and from FinishLocationEvent both end in
 * moveTo, where the isFirst flag decides the zoom and whether the move is animated.
 */
package com.dramenix.dragonmap.ui.home.online;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import app.event.FinishLocationEvent;
import event.HomeFullScreenEvent;
import app.event.RotateChangedEvent;
import app.core.LocationHelper;
import com.dramenix.dragonmap.model.online.MapMarker;
import com.dramenix.dragonmap.ui.discover.tool.ruler.RulerUtils;
import com.dramenix.dragonmap.ui.home.collcet.MapCollectActivity;
import app.collect.CollectManager;
import app.collect.MarkerEditor;
import geo.LocationInfo;
import com.dramenix.dragonmap.ui.home.online.map.MapInitializer;
import com.dramenix.dragonmap.ui.home.online.map.MapOverlayManager;
import com.dramenix.dragonmap.ui.home.online.map.MapSettingsFragment;
import com.dramenix.ads.core.util.AdUtil;
import app.map.SafeAnalytics;
import app.map.CoordinateConverter;
import app.map.ToastHelper;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.mapbox.pluginscalebar.ScaleBarOptions;
import com.mapbox.pluginscalebar.ScaleBarPlugin;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapBoxViewManager extends CommonMapBoxViewManager implements View.OnClickListener {

    private LinearLayout rulerButton;
    private LinearLayout collectButton;
    private View undoButton;
    private View redoButton;
    private LinearLayout zoomInLayout;
    private LinearLayout zoomOutLayout;
    private CardView rulerCard;
    private ViewGroup bottomLayout;
    private TextView crossTextView;
    /**
     * Null until the first onStyleLoaded; the ruler button is the only place that checks for that
     * before using it.
     */
    private MapOverlayManager mapOverlayManager;
    /**
     * Stays true until a moveTo call runs while a map exists; a call made while mapboxMap is null
     * leaves it set.
     */
    private boolean isFirst = true;
    /**
     * Set by the first onStyleLoaded, so a later style load repeats only the superclass work, not
     * the listener and scale bar setup.
     */
    private boolean isLoaded;

    /**
     * Returns its result to the marker dialog: true once the marker is stored and the collection
     * screen is started, false after any exception, which shows a toast from a string resource and
     * prints the trace. If addMarker throws, the collection screen is not opened.
     */
    private boolean collectMarker(MapMarker queryMarker) {
        try {
            CollectManager.getInstance().addMarker(queryMarker);
            // The collection list opens on the new marker's category.
            MapCollectActivity.start(activity, null);
            return true;
        } catch (Exception ex) {
            ToastHelper.makeText(App.getInstance(), 2131820809, Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Returning true marks the long press as consumed. The dialog receives longitude before
     * latitude, and the lambda is the callback through which a marker built by the dialog gets
     * saved.
     */
    private boolean onMapLongClick(LatLng point) {
        MarkerEditor.showNewMarkerDialog(
                activity,
                point.getLongitude(),
                point.getLatitude(),
                1001,
                (queryMarker) -> collectMarker(queryMarker)
        );
        return true;
    }

    /**
     * When the overlay takes the click, undo and redo are re-enabled together whenever at least
     * one point is left, and no HomeFullScreenEvent is posted. Otherwise HomeFullScreenEvent(1) goes out and
     * the click is reported as not consumed.
     */
    private boolean onMapClick(LatLng point) {
        boolean intercept = mapOverlayManager.handleMapClick(point);
        if (intercept) {
            undoButton.setEnabled(mapOverlayManager.getPointCount() > 0);
            redoButton.setEnabled(mapOverlayManager.getPointCount() > 0);
        } else {
            EventBus.getDefault().post(new HomeFullScreenEvent(1));
        }
        return intercept;
    }

    /**
     * Called on every camera move, so the label follows the camera target live. Each coordinate
     * gets eight decimals in the device's default locale, longitude first.
     */
    private void updateCrossTvPos() {
        crossTextView.setText("经：" + String.format("%.8f", mapboxMap.getCameraPosition().target.getLongitude())
                + "  纬：" + String.format("%.8f", mapboxMap.getCameraPosition().target.getLatitude()));
    }

    /**
     * Click handler for the coordinate label. Locale.US keeps a dot as the decimal separator, so
     * the clipboard gets text like 116.40000000,39.90000000: longitude first, then a comma with no
     * space.
     */
    private void copyLonLat(View unused) {
        String lon = String.format(Locale.US, "%.8f", mapboxMap.getCameraPosition().target.getLongitude());
        String lat = String.format(Locale.US, "%.8f", mapboxMap.getCameraPosition().target.getLatitude());
        RulerUtils.copyToClipboard(App.getInstance(), lon + "," + lat);
        ToastHelper.makeText(App.getInstance(), "复制成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps the current target and shifts only the zoom. It is clamped first to getMaxZoomLevel() and then to
     * getMinZoomLevel(), so the minimum wins if the two ever cross. Example: at 14.3, zoomBy(1) asks for 15.3 before
     * clamping.
     */
    private void zoomBy(int deltaZoom) {
        double zoom = mapboxMap.getCameraPosition().zoom + deltaZoom;
        if (zoom > mapboxMap.getMaxZoomLevel()) {
            zoom = mapboxMap.getMaxZoomLevel();
        }
        if (zoom < mapboxMap.getMinZoomLevel()) {
            zoom = mapboxMap.getMinZoomLevel();
        }
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(new LatLng(mapboxMap.getCameraPosition().target.getLatitude(),
                mapboxMap.getCameraPosition().target.getLongitude()));
        builder.zoom(zoom);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(builder.build());
        // The base zoom is read fresh on each call, so a quick second tap starts from whatever
        // zoom the running animation has reached by then.
        mapboxMap.animateCamera(cameraUpdate);
    }

    /**
     * Does nothing until mapboxMap exists. With isCorrect the point goes through
     * CoordinateConverter.gcj02ToWgs84, which takes and returns longitude first.
     */
    @Override
    public void moveTo(double latitude, double longitude, boolean unused, boolean isCorrect) {
        if (mapboxMap == null) {
            return;
        }
        double lon = longitude;
        double lat = latitude;
        if (isCorrect) {
            double[] result = CoordinateConverter.gcj02ToWgs84(lon, lat);
            lon = result[0];
            lat = result[1];
        }
        // Only the first call uses zoom 2 and moveCamera. Every later call uses zoom 14 and animateCamera.
        if (isFirst) {
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(new LatLng(lat, lon));
            builder.zoom(2.0);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(builder.build());
            mapboxMap.moveCamera(cameraUpdate);
            // Cleared only after a camera move has been issued, so an early return on a null map
            // does not use up the first-call behaviour.
            isFirst = false;
        } else {
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(new LatLng(lat, lon));
            builder.zoom(14.0);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(builder.build());
            mapboxMap.animateCamera(cameraUpdate);
        }
    }

    @Override
    public void onStyleLoaded(@NonNull Style style) {
        // The superclass runs on every style load; the isLoaded guard below applies only to this
        // class's own setup.
        super.onStyleLoaded(style);
        if (isLoaded) {
            return;
        }
        isLoaded = true;
        MapInitializer instance = MapInitializer.getInstance();
        instance.init(mapView, mapboxMap, style);
        // Because isLoaded blocks a second pass, these listeners are registered on the map only
        // once.
        mapboxMap.addOnMapLongClickListener(this::onMapLongClick);
        mapboxMap.addOnMapClickListener(this::onMapClick);
        mapboxMap.addOnCameraMoveListener(this::updateCrossTvPos);
        // Created in the same call that registers the click listener, so onMapClick finds it set
        // by the time a tap is handled.
        mapOverlayManager = new MapOverlayManager(mapView, mapboxMap);
        crossTextView.setOnClickListener(this::copyLonLat);
        // Reads mapboxMap and the inherited style field; without location permission it does
        // nothing.
        startLocationTracking();
        ScaleBarPlugin scaleBarPlugin = new ScaleBarPlugin(
                mapView, mapboxMap);
        ScaleBarOptions scaleBarOptions = new ScaleBarOptions(
                activity);
        // The top margin is the screen height minus the offset dimension, which puts the bar that
        // far above the bottom edge. For example, a height of 2000 with an offset of 160 gives a
        // margin of 1840.
        scaleBarOptions.setMarginTop(AdUtil.getScreenHeight(activity) -
                App.getInstance().getResources().getDimension(R.dimen.online_map_scale_bar_offset));
        scaleBarOptions.setTextColor(android.R.color.white);
        scaleBarOptions.setTextSize(20f);
        scaleBarOptions.setBorderWidth(0.5f);
        scaleBarPlugin.create(scaleBarOptions);
    }

    @Override
    public void init(Activity activity, ViewGroup bottomLayout, Bundle savedInstanceState) {
        // Must run before the style loads, because onStyleLoaded and setMapVisible use the views
        // found here.
        super.init(activity, bottomLayout, savedInstanceState);
        // The parameter is the outer layout; the field keeps only its online_map_bottom_layout
        // child, which setMapVisible shows or hides.
        this.bottomLayout = bottomLayout.findViewById(R.id.online_map_bottom_layout);
        this.crossTextView = bottomLayout.findViewById(R.id.tv_cross);
        this.rulerCard = bottomLayout.findViewById(R.id.ruler_card);
        this.undoButton = bottomLayout.findViewById(R.id.ruler_undo_iv);
        this.redoButton = bottomLayout.findViewById(R.id.ruler_redo_iv);
        this.zoomInLayout = bottomLayout.findViewById(R.id.zoom_in_layout);
        this.zoomOutLayout = bottomLayout.findViewById(R.id.zoom_out_layout);
        // The zoom buttons are not wired here. setMapVisible attaches them, so they do nothing
        // until it has been called once.
        this.undoButton.setOnClickListener(this);
        this.redoButton.setOnClickListener(this);
        this.collectButton = bottomLayout.findViewById(R.id.collect_layout);
        this.collectButton.setOnClickListener(this);
        this.rulerButton = bottomLayout.findViewById(R.id.ruler_layout);
        this.rulerButton.setOnClickListener(this);
        // The close icon is not kept in a field, because only its click listener is needed.
        bottomLayout
                .findViewById(R.id.ruler_close_iv)
                .setOnClickListener(this);
    }

    @Override
    public void setMapVisible(boolean visible) {
        // Each branch wraps only the MapView calls in try, so a failure there still lets the
        // bottom layout and the buttons change visibility.
        if (visible) {
            try {
                mapView.onStart();
                mapView
                        .getRenderView()
                        .setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            try {
                mapView.onStop();
                mapView
                        .getRenderView()
                        .setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            bottomLayout.setVisibility(View.GONE);
        }
        collectButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        rulerButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        crossTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Set on every call, whether showing or hiding, and each call replaces the same listener.
        zoomInLayout.setOnClickListener(this);
        zoomOutLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any exception from a branch is printed and the click is dropped.
        try {
            switch (view.getId()) {
                case R.id.ruler_close_iv:
                    rulerCard.setVisibility(View.GONE);
                    mapOverlayManager.close();
                    EventBus.getDefault().post(new HomeFullScreenEvent(1));
                    break;
                case R.id.ruler_undo_iv:
                    mapOverlayManager.undo();
                    // Both buttons share one test: they are enabled while the overlay holds at
                    // least one point and disabled at zero.
                    undoButton.setEnabled(
                            mapOverlayManager.getPointCount() > 0);
                    redoButton.setEnabled(
                            mapOverlayManager.getPointCount() > 0);
                    break;
                case R.id.ruler_redo_iv:
                    mapOverlayManager.redo();
                    undoButton.setEnabled(
                            mapOverlayManager.getPointCount() > 0);
                    redoButton.setEnabled(
                            mapOverlayManager.getPointCount() > 0);
                    break;
                // The card is shown and the full-screen event is posted before the overlay check,
                // so if no overlay exists yet the card still appears, together with the toast.
                case R.id.ruler_layout:
                    SafeAnalytics.onEventWithParams("e_online_map", "clk", "ruler");
                    EventBus.getDefault().post(new HomeFullScreenEvent(1));
                    rulerCard.setVisibility(View.VISIBLE);
                    if (mapOverlayManager != null) {
                        mapOverlayManager.start();
                    } else {
                        ToastHelper.makeText(
                                App.getInstance(),
                                "地图未加载成功，无法测绘",
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                    break;
                case R.id.collect_layout:
                    SafeAnalytics.onEventWithParams("e_online_map", "clk", "collect");
                    // Opens the collection list with a null second argument, the same call
                    // collectMarker makes after saving.
                    MapCollectActivity.start(activity, null);
                    break;
                case R.id.zoom_in_layout:
                    zoomBy(1);
                    break;
                case R.id.zoom_out_layout:
                    zoomBy(-1);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes isCorrect as true, so the helper's stored location is treated as GCJ-02 and
     * converted. The engine result in startLocationTracking goes through unchanged instead. A null
     * location or any other failure is printed and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishLocationEvent(FinishLocationEvent event) {
        try {
            LocationInfo lastLocation = LocationHelper.getInstance().getLocation();
            moveTo(lastLocation.getLatitude(), lastLocation.getLongitude(), false, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapRotateChangedEvent(RotateChangedEvent event) {
        // Runs on every event. Margins are top and right only, with left and bottom at 0. resetNorth() is
        // called only when rotation is off.
        UiSettings mapboxUiSettings = mapboxMap.getUiSettings();
        boolean isRotateEnabled = MapSettingsFragment.isMapBoxRotateEnabled();
        mapboxUiSettings.setRotateGesturesEnabled(isRotateEnabled);
        // getDimension returns a float in pixels, and the cast drops the fraction; for example,
        // 52.5 becomes 52.
        int marginTop = (int) App.getInstance().getResources().getDimension(R.dimen.online_map_compass_margin_top);
        int marginRight = (int) App.getInstance().getResources().getDimension(R.dimen.online_map_compass_margin_right);
        mapboxUiSettings.setCompassMargins(0, marginTop, marginRight, 0);
        if (!isRotateEnabled) {
            mapboxMap.resetNorth();
        }
    }

    /**
     * The activation options are built from style, so this needs the style to be loaded first.
     * Throwable is caught, so any failure during activation only prints a trace.
     */
    @SuppressLint("MissingPermission")
    public void startLocationTracking() {
        try {
            if (LocationHelper.hasLocationPermission()) {
                locationComponent = mapboxMap.getLocationComponent();
                LocationComponentActivationOptions options = LocationComponentActivationOptions
                        .builder(App.getInstance(), style)
                        .build();
                locationComponent.activateLocationComponent(options);
                locationComponent.setLocationComponentEnabled(true);
                // CameraMode.TRACKING
                locationComponent.setCameraMode(24);
                locationComponent.setRenderMode(getMapType());
                // Asks the location engine once for its last known fix.
                locationComponent.getLocationEngine().getLastLocation(new LocationEngineCallback<LocationEngineResult>() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        ToastHelper.makeText(App.getInstance(), "GPS信号弱，定位失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(LocationEngineResult result) {
                        // With no cached fix there is no move and no toast. A fix is passed to
                        // moveTo without correction, so it lands at zoom 2 if no earlier moveTo
                        // has run.
                        if (result.getLastLocation() == null) {
                            return;
                        }
                        moveTo(result.getLastLocation().getLatitude(), result.getLastLocation().getLongitude(), false, false);
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
