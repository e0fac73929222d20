/*
 * Records a live track on a satellite map. After the style loads, it adds a line layer, activates
 * the map's location component and configures a location client that reports every 3 seconds. Each
 * fix is converted to WGS-84 and pushed to the location component, and it is appended to orbitItem
 * only while recording and not paused. start, pause, resume and stop change those two flags. start
 * also subscribes this object to a one-second RxJava interval, and each tick redraws the time,
 * distance and line on the main thread.
 */
package com.dramenix.dragonmap.ui.home.online.orbit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import app.core.LocationHelper;
import com.dramenix.dragonmap.core.location.LocationService;
import com.dramenix.dragonmap.model.orbit.OrbitItem;
import com.dramenix.dragonmap.ui.home.online.CommonMapBoxViewManager;
import app.map.CoordinateConverter;
import app.map.ToastHelper;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class OrbitRecordViewManager extends CommonMapBoxViewManager implements Observer<Long> {
    private GeoJsonSource traceSource;
    private OrbitItem orbitItem;
    private LocationClient locationClient;
    private BDAbstractLocationListener locationListener;
    /**
     * Static, so the handle is shared by every instance, and a start or onDestroy on any instance
     * disposes the timer of whichever instance subscribed last.
     */
    private static Disposable disposable;
    /**
     * recording is true from start until stop, and paused blocks both the appends and the redraws.
     */
    private boolean recording, paused;
    private TextView distanceView, timeView;

    @Override
    protected String getMapStyleUrl() {
        return styleUrls.get("mapbox://styles/mapbox/satellite-streets-v11");
    }

    @Override
    public void init(Activity activity, ViewGroup rootView, Bundle savedInstanceState) {
        super.init(activity, rootView, savedInstanceState);

        distanceView = rootView.findViewById(R.id.tv_orbit_distance);
        timeView = rootView.findViewById(R.id.tv_orbit_time);
    }

    @Override
    public void onStyleLoaded(@NonNull Style loadedStyle) {
        super.onStyleLoaded(loadedStyle);

        mapboxMap.getUiSettings().setAttributionMargins(0, 0, (int) App.getInstance().getResources().getDimension(2131167632), 0);
        mapboxMap.getUiSettings().setLogoMargins(0, 0, (int) App.getInstance().getResources().getDimension(2131167332), 0);

        // Uses the same source and layer ids as the preview map.
        traceSource = new GeoJsonSource("trace_line_source_id", new GeoJsonOptions().withLineMetrics(true));
        style.addSource(traceSource);

        Layer traceLayer = new LineLayer("trace_line_layer_id", "trace_line_source_id");
        traceLayer.setProperties(
                PropertyFactory.lineCap("round"),
                PropertyFactory.lineJoin("round"),
                PropertyFactory.lineColor(-1604051),
                PropertyFactory.lineWidth(8f)
        );
        style.addLayer(traceLayer);

        // initLocation sets locationClient, and start() stays a no-op until it has run.
        requestLocation();
        initLocation();
    }

    private void initLocation() {
        locationListener = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation baiduLocation) {
                //百度坐标
                LocationService.getInstance().getLocationInfo().update(baiduLocation);

                // The provider name only labels the synthesized Location, and only the converted
                // coordinates are filled in.
                Location location = new Location("gps");

                //转换百度坐标
                double[] convertedLngLat = CoordinateConverter.bd09ToWgs84(baiduLocation.getLongitude(), baiduLocation.getLatitude());
                // The converter returns longitude at index 0 and latitude at index 1.
                double convertedLng = convertedLngLat[0];
                double convertedLat = convertedLngLat[1];
                location.setLongitude(convertedLng);
                location.setLatitude(convertedLat);
                // Moves the map's location indicator to the converted fix, whichever source the
                // component would otherwise use.
                mapboxMap.getLocationComponent().forceLocationUpdate(location);
                if (recording && !paused)
                    orbitItem.tryAppendLocationInfo(location);
            }
        };

        locationClient = new LocationClient(App.getInstance());
        LocationClientOption locOption = new LocationClientOption();
        locOption.setIsNeedAddress(true);
        locOption.setIsNeedAltitude(true);
        // Requesting bd09ll coordinates matches the BD-09 to WGS-84 conversion done in the
        // listener.
        locOption.setCoorType("bd09ll");
        // A scan span of 3000 ms gives about one fix every 3 seconds, but fixes flow only after
        // start() calls locationClient.start.
        locOption.setScanSpan(3000);
        locationClient.setLocOption(locOption);
        locationClient.registerLocationListener(locationListener);
    }

    @SuppressLint("MissingPermission")
    protected void requestLocation() {
        // Runs once, because locationComponent is set here. Without location permission it is
        // skipped, and it is not retried.
        if (locationComponent == null && LocationHelper.hasLocationPermission()) {
            locationComponent = mapboxMap.getLocationComponent();
            locationComponent.activateLocationComponent(LocationComponentActivationOptions.builder(App.getInstance(), style).build());
            locationComponent.setLocationComponentEnabled(true);
            locationComponent.setCameraMode(24);
            locationComponent.setRenderMode(getMapType());
            locationComponent.getLocationEngine().getLastLocation(new LocationEngineCallback<LocationEngineResult>() {
                @Override
                public void onSuccess(LocationEngineResult result) {
                    Location location = result.getLastLocation();
                    // A missing last location leaves the camera where it is.
                    if (location == null)
                        return;
                    moveTo(location.getLatitude(), location.getLongitude(), false, false);
                }

                @Override
                public void onFailure(@NonNull Exception exception) {
                    ToastHelper.makeText(App.getInstance(), "GPS信号弱，定位失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void start() {
        // Ignored while already recording or before onStyleLoaded. Each start builds a new OrbitItem
        // from the last stored fix and drops the previous one.
        if (!recording && locationClient != null) {
            recording = true;
            paused = false;
            locationClient.start();
            orbitItem = OrbitItem.createInstance(LocationService.getInstance().getLocationInfo().getAddress());

            // The previous timer is disposed first, so only one interval drives onNext.
            // subscribe(this) then stores the new handle through onSubscribe.
            if (disposable != null) {
                disposable.dispose();
                disposable = null;
            }
            Observable.interval(1000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this);
        }
    }

    public void pause() {
        // Requires a prior start, because orbitItem is set only there.
        paused = true;
        orbitItem.onPause();
    }

    public void resume() {
        // Returns early unless paused, so a repeated resume does not call onContinue twice.
        if (!paused)
            return;
        paused = false;
        orbitItem.onContinue();
    }

    public void stop() {
        recording = false;
        // Setting paused stops both the redraws and the appends. The timer keeps running until
        // the next start or onDestroy disposes it. A later resume clears paused, but appends stay blocked because
        // recording is false.
        paused = true;
        // Requires onStyleLoaded to have run, because locationClient is created in initLocation.
        locationClient.stop();
    }

    @Override
    public void setMapVisible(boolean visibility) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client is null if the style never loaded.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        // Called synchronously during subscribe, which keeps the handle for the next start or
        // onDestroy to dispose.
        disposable = d;
    }

    @Override
    public void onNext(@NonNull Long aLong) {
        // After stop, paused stays true, so the views keep showing the final time and distance.
        if (paused)
            return;

        timeView.setText(getTimeText());
        distanceView.setText(getDistanceText());
        // Rebuilds the whole line from every recorded point on each tick, so each redraw grows
        // with the track length.
        traceSource.setGeoJson(FeatureCollection.fromFeatures(new Feature[]{Feature.fromGeometry(LineString.fromLngLats(orbitItem.getPositionList()))}));
    }

    @Override
    public void onError(@NonNull Throwable e) {

    }

    @Override
    public void onComplete() {

    }

    public CharSequence getDistanceText() {
        // The distance and time text are both formatted by OrbitItem, and both read the current
        // item, which each start replaces.
        return orbitItem.getFormatDistanceStr();
    }

    public CharSequence getTimeText() {
        return orbitItem.getFormatSecondStr();
    }

    public OrbitItem getOrbitItem() {
        return orbitItem;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isPaused() {
        return paused;
    }
}
