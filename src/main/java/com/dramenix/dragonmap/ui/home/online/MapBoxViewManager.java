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
import com.dramenix.dragonmap.core.event.LocationEvent;
import com.dramenix.dragonmap.core.event.MapClickEvent;
import com.dramenix.dragonmap.core.event.MapRotateChangedEvent;
import com.dramenix.dragonmap.core.manager.LocationService;
import com.dramenix.dragonmap.model.online.MapMarker;
import com.dramenix.dragonmap.ui.discover.tool.ruler.ClipboardUtils;
import com.dramenix.dragonmap.ui.home.online.collcet.CollectDialog;
import com.dramenix.dragonmap.ui.home.online.collcet.CollectionManager;
import com.dramenix.dragonmap.ui.home.online.collcet.NearbyMarkerQuery;
import com.dramenix.dragonmap.ui.home.online.location.LocationInfo;
import com.dramenix.dragonmap.ui.home.online.map.MapInitializer;
import com.dramenix.dragonmap.ui.home.online.map.MapOverlayManager;
import com.dramenix.dragonmap.ui.home.online.map.MapSettingsFragment;
import com.dramenix.dragonmap.util.MapUtils;
import com.dramenix.dragonmap.util.helper.AnalyticsTracker;
import com.dramenix.dragonmap.util.helper.CoordinateConverter2;
import com.dramenix.dragonmap.util.helper.ToastUtils;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Map screen backed by the Mapbox SDK. Map listeners, the overlay manager and location tracking
 * are set up once, in the first onStyleLoaded, so anything that uses mapOverlayManager before then
 * finds it null.
 */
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
    private MapOverlayManager mapOverlayManager;
    private boolean isFirst = true;
    private boolean isLoaded;

    /**
     * The collect dialog opens only after the add succeeds. Any exception shows a toast and
     * returns false instead of propagating out of the query callback.
     */
    private boolean collectMarker(MapMarker queryMarker) {
        try {
            CollectionManager.getInstance().add(queryMarker, this.mapboxMap);
            CollectDialog collectDialog = new CollectDialog();
            collectDialog.show(activity, this.mapboxMap);
            return true;
        } catch (Exception ex) {
            ToastUtils.makeText(App.getInstance(), 2131820809, Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Always returns true, so every long press is consumed here. The query takes longitude before
     * latitude.
     */
    private boolean onMapLongClick(LatLng point) {
        NearbyMarkerQuery.query(
                activity,
                point.getLongitude(),
                point.getLatitude(),
                (queryMarker) -> collectMarker(queryMarker)
        );
        return true;
    }

    /**
     * When the overlay takes the click, undo and redo are re-enabled together whenever at least
     * one point is left, and no MapClickEvent is posted. Otherwise MapClickEvent(1) goes out and
     * the click is reported as not consumed.
     */
    private boolean onMapClick(LatLng point) {
        boolean intercept = mapOverlayManager.handleMapClick(point);
        if (intercept) {
            undoButton.setEnabled(mapOverlayManager.getPointCount() > 0);
            redoButton.setEnabled(mapOverlayManager.getPointCount() > 0);
        } else {
            EventBus.getDefault().post(new MapClickEvent(1));
        }
        return intercept;
    }

    private void updateCrossTvPos() {
        // Shows longitude first, then latitude, each with 8 decimals.
        crossTextView.setText("经：" + String.format("%.8f", mapboxMap.q().target.getLongitude())
                + "  纬：" + String.format("%.8f", mapboxMap.q().target.getLatitude()));
    }

    /**
     * Copied text is "lon,lat", longitude first, matching the order shown in the cross label.
     */
    private void copyLonLat(View unused) {
        String lon = String.format("%.8f", mapboxMap.q().target.getLongitude());
        String lat = String.format("%.8f", mapboxMap.q().target.getLatitude());
        ClipboardUtils.copy(App.getInstance(), lon + "," + lat);
        ToastUtils.makeText(App.getInstance(), "复制成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps the current target and shifts only the zoom. It is clamped first to v() and then to
     * w(), so w() wins if the two ever cross. Example: at 14.3, zoomBy(1) asks for 15.3 before
     * clamping.
     */
    private void zoomBy(int deltaZoom) {
        double zoom = mapboxMap.q().zoom + deltaZoom;
        if (zoom > mapboxMap.v()) {
            zoom = mapboxMap.v();
        }
        if (zoom < mapboxMap.w()) {
            zoom = mapboxMap.w();
        }
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(new LatLng(mapboxMap.q().target.getLatitude(),
                mapboxMap.q().target.getLongitude()));
        builder.zoom(zoom);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(builder.build());
        mapboxMap.k(cameraUpdate);
    }

    /**
     * Does nothing until mapboxMap exists. With isCorrect the point goes through
     * CoordinateConverter2, which takes and returns longitude first.
     */
    @Override
    public void moveTo(double latitude, double longitude, boolean unused, boolean isCorrect) {
        if (mapboxMap == null) {
            return;
        }
        double lon = longitude;
        double lat = latitude;
        if (isCorrect) {
            double[] result = CoordinateConverter2.convert(lon, lat);
            lon = result[0];
            lat = result[1];
        }
        // Only the first call uses zoom 2 and J(). Every later call uses zoom 14 and k().
        if (isFirst) {
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(new LatLng(lat, lon));
            builder.zoom(2.0);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(builder.build());
            mapboxMap.J(cameraUpdate);
            isFirst = false;
        } else {
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(new LatLng(lat, lon));
            builder.zoom(14.0);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(builder.build());
            mapboxMap.k(cameraUpdate);
        }
    }

    @Override
    public void onStyleLoaded(@NonNull Style style) {
        super.onStyleLoaded(style);
        if (isLoaded) {
            return;
        }
        isLoaded = true;
        MapInitializer instance = MapInitializer.getInstance();
        instance.init(mapView, mapboxMap, style);
        mapboxMap.f(this::onMapLongClick);
        mapboxMap.e(this::onMapClick);
        mapboxMap.b(this::updateCrossTvPos);
        mapOverlayManager = new MapOverlayManager(mapView, mapboxMap);
        crossTextView.setOnClickListener(this::copyLonLat);
        startLocationTracking();
        ScaleBarPlugin scaleBarPlugin = new ScaleBarPlugin(
                mapView, mapboxMap);
        ScaleBarOptions scaleBarOptions = new ScaleBarOptions(
                activity);
        // The scale bar's value is the screen height minus a dimension resource.
        scaleBarOptions.e(MapUtils.getScreenHeight(activity) -
                App.getInstance().getResources().getDimension(2131167588));
        scaleBarOptions.l(com.just.agentweb.R.color.white);
        scaleBarOptions.j(20f);
        scaleBarOptions.g(0.5f);
        scaleBarPlugin.create(scaleBarOptions);
    }

    @Override
    public void init(Activity activity, ViewGroup bottomLayout, Bundle savedInstanceState) {
        super.init(activity, bottomLayout, savedInstanceState);
        this.bottomLayout = bottomLayout.findViewById(R.id.online_map_bottom_layout);
        this.crossTextView = bottomLayout.findViewById(R.id.tv_cross);
        this.rulerCard = bottomLayout.findViewById(R.id.ruler_card);
        this.undoButton = bottomLayout.findViewById(R.id.ruler_undo_iv);
        this.redoButton = bottomLayout.findViewById(R.id.ruler_redo_iv);
        this.zoomInLayout = bottomLayout.findViewById(R.id.zoom_in_layout);
        this.zoomOutLayout = bottomLayout.findViewById(R.id.zoom_out_layout);
        this.undoButton.setOnClickListener(this);
        this.redoButton.setOnClickListener(this);
        this.collectButton = bottomLayout.findViewById(R.id.collect_layout);
        this.collectButton.setOnClickListener(this);
        this.rulerButton = bottomLayout.findViewById(R.id.ruler_layout);
        this.rulerButton.setOnClickListener(this);
        bottomLayout
                .findViewById(R.id.ruler_close_iv)
                .setOnClickListener(this);
    }

    @Override
    public void setMapVisible(boolean visible) {
        if (visible) {
            // Failures in mapView calls are printed and skipped, so the bottom layout and buttons
            // still get their visibility.
            try {
                mapView.K();
                mapView
                        .u()
                        .setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            try {
                mapView.L();
                mapView
                        .u()
                        .setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            bottomLayout.setVisibility(View.GONE);
        }
        collectButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        rulerButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        crossTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Rebound on every call, hide included, so zoom clicks come to this manager after any
        // call.
        zoomInLayout.setOnClickListener(this);
        zoomOutLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any exception inside a branch is printed and that click is dropped. Only the ruler
        // branch checks for a missing overlay manager itself.
        try {
            switch (view.getId()) {
                case R.id.ruler_close_iv:
                    rulerCard.setVisibility(View.GONE);
                    mapOverlayManager.close();
                    EventBus.getDefault().post(new MapClickEvent(1));
                    break;
                case R.id.ruler_undo_iv:
                    mapOverlayManager.undo();
                    // Both buttons follow the same rule: enabled while at least one point remains.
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
                case R.id.ruler_layout:
                    AnalyticsTracker.trackEvent("e_online_map", "clk", "ruler");
                    EventBus.getDefault().post(new MapClickEvent(1));
                    // The ruler card is shown even when the overlay manager is missing. In that
                    // case only a toast follows.
                    rulerCard.setVisibility(View.VISIBLE);
                    if (mapOverlayManager != null) {
                        mapOverlayManager.start();
                    } else {
                        ToastUtils.makeText(
                                App.getInstance(),
                                "地图未加载成功，无法测绘",
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                    break;
                case R.id.collect_layout:
                    AnalyticsTracker.trackEvent("e_online_map", "clk", "collect");
                    CollectDialog collectDialog = new CollectDialog();
                    collectDialog.show(activity, mapboxMap);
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishLocationEvent(LocationEvent event) {
        // Any failure reading the last location is printed and the event ignored. Stored locations
        // are converted (isCorrect true).
        try {
            LocationInfo lastLocation = LocationService.getInstance().getLastLocation();
            moveTo(lastLocation.getLatitude(), lastLocation.getLongitude(), false, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapRotateChangedEvent(MapRotateChangedEvent event) {
        // Runs on every event. Margins are top and right only, with left and bottom at 0. d0() is
        // called only when rotation is off.
        UiSettings mapboxUiSettings = mapboxMap.D();
        boolean isRotateEnabled = MapSettingsFragment.isMapBoxRotateEnabled();
        mapboxUiSettings.H0(isRotateEnabled);
        int marginTop = (int) App.getInstance().getResources().getDimension(2131167691);
        int marginRight = (int) App.getInstance().getResources().getDimension(2131167144);
        mapboxUiSettings.t0(0, marginTop, marginRight, 0);
        if (!isRotateEnabled) {
            mapboxMap.d0();
        }
    }

    @SuppressLint("MissingPermission")
    public void startLocationTracking() {
        try {
            // Without available location nothing is activated, and locationComponent stays as it
            // was. Throwable is caught, not just Exception.
            if (LocationService.isLocationAvailable()) {
                locationComponent = mapboxMap.u();
                LocationComponentActivationOptions options = LocationComponentActivationOptions
                        .builder(App.getInstance(), style)
                        .build();
                locationComponent.q(options);
                locationComponent.O(true);
                // CameraMode.TRACKING
                locationComponent.J(24);
                locationComponent.R(getMapType());
                locationComponent.x().c(new LocationEngineCallback<LocationEngineResult>() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        ToastUtils.makeText(App.getInstance(), "GPS信号弱，定位失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(LocationEngineResult result) {
                        // Engine fixes are passed without conversion (isCorrect false). The first
                        // fix lands at zoom 2 if no earlier moveTo ran.
                        moveTo(result.getLastLocation().getLatitude(), result.getLastLocation().getLongitude(), false, false);
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
