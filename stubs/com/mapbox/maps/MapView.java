// Stand-in for Mapbox Maps SDK v10 (com.mapbox.maps.MapView), which is not served on Maven Central.
// It draws nothing: it keeps the map, camera, style and plugins it is given so the app's code runs.
package com.mapbox.maps;

import android.content.Context;
import android.widget.FrameLayout;

import com.mapbox.geojson.Point;
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationManager;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.attribution.AttributionPlugin;
import com.mapbox.maps.plugin.compass.CompassPlugin;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin2;
import com.mapbox.maps.plugin.logo.LogoPlugin;
import com.mapbox.maps.plugin.scalebar.ScaleBarPlugin;

import java.util.HashMap;
import java.util.Map;

public class MapView extends FrameLayout {

    private final MapboxMap mapboxMap;
    private final Map<String, Object> plugins = new HashMap<>();
    private boolean started;
    private boolean destroyed;

    public MapView(Context context, MapInitOptions options) {
        super(context);
        CameraAnimationsPlugin camera = new CameraAnimationsPlugin();
        GesturesPlugin gestures = new GesturesPlugin();
        plugins.put("MAPBOX_CAMERA_PLUGIN_ID", camera);
        plugins.put("MAPBOX_GESTURES_PLUGIN_ID", gestures);
        plugins.put("MAPBOX_ANNOTATION_PLUGIN_ID", new AnnotationPlugin());
        CompassPlugin compass = new CompassPlugin();
        plugins.put("MAPBOX_COMPASS_PLUGIN_ID", compass);
        plugins.put("MAPBOX_LOGO_PLUGIN_ID", new LogoPlugin());
        plugins.put("MAPBOX_ATTRIBUTION_PLUGIN_ID", new AttributionPlugin());
        plugins.put("MAPBOX_SCALEBAR_PLUGIN_ID", new ScaleBarPlugin());
        plugins.put("MAPBOX_LOCATION_COMPONENT_PLUGIN_ID", new LocationComponentPlugin2());
        mapboxMap = new MapboxMap(camera, gestures, options == null ? null : options.getCameraOptions());
        camera.attach(mapboxMap);
        compass.attach(mapboxMap);
    }

    public MapboxMap getMapboxMap() {
        return mapboxMap;
    }

    @SuppressWarnings("unchecked")
    public <T> T getPlugin(String id) {
        return (T) plugins.get(id);
    }

    public void onStart() {
        started = true;
    }

    public void onStop() {
        started = false;
    }

    public void onDestroy() {
        destroyed = true;
    }

    public void onLowMemory() {
    }

    /**
     * A tap at a map point, as the renderer reports a touch: a point annotation standing at that
     * point hears it first, then the map's click listeners.
     */
    public boolean tap(Point point) {
        AnnotationPlugin annotations = getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        for (AnnotationManager<?> manager : annotations.getAnnotationManagers()) {
            if (manager instanceof PointAnnotationManager) {
                PointAnnotationManager points = (PointAnnotationManager) manager;
                for (PointAnnotation annotation : points.getAnnotations()) {
                    if (point.equals(annotation.getPoint()) && points.dispatchClick(annotation)) {
                        return true;
                    }
                }
            }
        }
        return ((GesturesPlugin) getPlugin("MAPBOX_GESTURES_PLUGIN_ID")).dispatchClick(point);
    }

    /** A long press at a map point, handed to the map's long-click listeners. */
    public boolean longPress(Point point) {
        return ((GesturesPlugin) getPlugin("MAPBOX_GESTURES_PLUGIN_ID")).dispatchLongClick(point);
    }
}
