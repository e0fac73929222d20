/*
 * Shows one stored track on a satellite map. When the style loads, it adds a line source and
 * layer, creates a symbol manager and registers start and end marker images. It then loads the
 * track's points from disk. When the points arrive, it draws them as one line, animates the camera
 * to the middle point at zoom 14 and places markers at the first and last points. The load
 * callback uses annotationManager and the marker images, which are set up only after addTraceLayer
 * returns, so it depends on the disk load delivering its result later.
 */
package com.dramenix.dragonmap.ui.home.online.orbit;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.model.orbit.OrbitItem;
import com.dramenix.dragonmap.ui.home.online.CommonMapBoxViewManager;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

public class OrbitPreviewViewManager extends CommonMapBoxViewManager {

    private GeoJsonSource traceSource;
    private OrbitItem orbitItem;
    private SymbolManager annotationManager;

    /**
     * The item is held until onStyleLoaded, and its points are not read before then.
     */
    public OrbitPreviewViewManager(OrbitItem orbitItem) {
        this.orbitItem = orbitItem;
    }

    @Override
    protected String getMapStyleUrl() {
        return styleUrls.get("mapbox://styles/mapbox/satellite-streets-v11");
    }

    @Override
    public void init(Activity activity, ViewGroup rootView, Bundle savedInstanceState) {
        super.init(activity, rootView, savedInstanceState);
    }

    @Override
    public void onStyleLoaded(@NonNull Style loadedStyle) {
        super.onStyleLoaded(loadedStyle);

        // Only the right margin is set, from dimension resources, for both the attribution and the
        // logo.
        mapboxMap.getUiSettings().setAttributionMargins(0, 0, (int) App.getInstance().getResources().getDimension(2131167632), 0);
        mapboxMap.getUiSettings().setLogoMargins(0, 0, (int) App.getInstance().getResources().getDimension(2131167332), 0);

        addTraceLayer();

        // The manager is bound to this loaded style, and every marker created in the load callback
        // goes through it.
        annotationManager = new SymbolManager(mapView, mapboxMap, loadedStyle);
        // These image ids must match the withIconImage names used for the start and end markers.
        loadedStyle.addImage("orbitStartImgId", BitmapFactory.decodeResource(App.getInstance().getResources(), 2131231388));
        loadedStyle.addImage("orbitEndImgId", BitmapFactory.decodeResource(App.getInstance().getResources(), 2131231387));
    }

    protected void addTraceLayer() {
        // The source id here must equal the source id that the line layer below refers to.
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

        // The callback ignores the Boolean result and reads the item's position list directly.
        orbitItem.loadPositionFromDisk(new SimpleObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                //轨迹线
                traceSource.setGeoJson(FeatureCollection.fromFeatures(new Feature[]{Feature.fromGeometry(LineString.fromLngLats(orbitItem.getPositionList()))}));
                //聚焦定位
                Point focusPoint = orbitItem.getPositionList().get(orbitItem.getPositionList().size() / 2);
                // The camera targets the element at size / 2 by integer division. For example, 7
                // points give index 3 and 2 points give index 1. An empty list makes get throw.
                CameraPosition position = new CameraPosition.Builder()
                        .target(new LatLng(focusPoint.latitude(), focusPoint.longitude()))
                        .zoom(14)
                        .build();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(position);
                mapboxMap.animateCamera(cameraUpdate);
                //添加起终点坐标
                Point startPosition = orbitItem.getPositionList().get(0);
                // With a single point, the start and end markers are placed at the same spot.
                Point endPosition = orbitItem.getPositionList().get(orbitItem.getPositionList().size() - 1);
                annotationManager.create(new SymbolOptions()
                        .withLatLng(new LatLng(startPosition.latitude(), startPosition.longitude()))
                        .withIconImage("orbitStartImgId")
                );
                annotationManager.create(new SymbolOptions()
                        .withLatLng(new LatLng(endPosition.latitude(), endPosition.longitude()))
                        .withIconImage("orbitEndImgId")
                );
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // annotationManager stays null if the style never loaded, and the resulting exception
            // is caught and printed.
            annotationManager.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMapVisible(boolean visibility) {

    }
}
