// Stand-in for Mapbox Maps SDK v10's camera animations plugin. It does not animate: easeTo and
// flyTo set the camera at once, and the change listeners hear each changed value.
package com.mapbox.maps.plugin.animation;

import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;

public class CameraAnimationsPlugin {

    private MapboxMap mapboxMap;
    private final List<CameraAnimatorChangeListener<Point>> centerListeners = new ArrayList<>();
    private final List<CameraAnimatorChangeListener<Double>> zoomListeners = new ArrayList<>();
    private final List<CameraAnimatorChangeListener<Double>> bearingListeners = new ArrayList<>();
    private final List<CameraAnimatorChangeListener<Double>> pitchListeners = new ArrayList<>();

    /** Called once by the MapView stand-in that owns this plugin. */
    public void attach(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public void easeTo(CameraOptions cameraOptions, MapAnimationOptions animationOptions) {
        mapboxMap.setCamera(cameraOptions);
    }

    public void flyTo(CameraOptions cameraOptions, MapAnimationOptions animationOptions) {
        mapboxMap.setCamera(cameraOptions);
    }

    public void addCameraCenterChangeListener(CameraAnimatorChangeListener<Point> listener) {
        centerListeners.add(listener);
    }

    public void addCameraZoomChangeListener(CameraAnimatorChangeListener<Double> listener) {
        zoomListeners.add(listener);
    }

    public void addCameraBearingChangeListener(CameraAnimatorChangeListener<Double> listener) {
        bearingListeners.add(listener);
    }

    public void addCameraPitchChangeListener(CameraAnimatorChangeListener<Double> listener) {
        pitchListeners.add(listener);
    }

    /** Called by the MapboxMap stand-in with the values that changed (null: unchanged). */
    public void notifyChanges(Point center, Double zoom, Double bearing, Double pitch) {
        if (center != null) {
            for (CameraAnimatorChangeListener<Point> l : new ArrayList<>(centerListeners)) {
                l.onChanged(center);
            }
        }
        if (zoom != null) {
            for (CameraAnimatorChangeListener<Double> l : new ArrayList<>(zoomListeners)) {
                l.onChanged(zoom);
            }
        }
        if (bearing != null) {
            for (CameraAnimatorChangeListener<Double> l : new ArrayList<>(bearingListeners)) {
                l.onChanged(bearing);
            }
        }
        if (pitch != null) {
            for (CameraAnimatorChangeListener<Double> l : new ArrayList<>(pitchListeners)) {
                l.onChanged(pitch);
            }
        }
    }
}
