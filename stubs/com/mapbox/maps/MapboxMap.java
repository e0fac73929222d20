// Stand-in for Mapbox Maps SDK v10 (com.mapbox.maps.MapboxMap). It draws nothing: it keeps the
// camera (clamped to the bounds given), the loaded style and the projection, and reports camera
// changes to the camera plugin's listeners.
package com.mapbox.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.StyleContract;
import com.mapbox.maps.plugin.MapProjection;
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;

import kotlin.jvm.functions.Function1;

public class MapboxMap {

    private final CameraAnimationsPlugin cameraPlugin;
    private final GesturesPlugin gesturesPlugin;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Point center = Point.fromLngLat(0.0, 0.0);
    private double zoom;
    private double bearing;
    private double pitch;
    private CameraBoundsOptions bounds;
    private Style style;
    private MapProjection projection = MapProjection.Mercator.INSTANCE;

    MapboxMap(CameraAnimationsPlugin cameraPlugin, GesturesPlugin gesturesPlugin, CameraOptions initial) {
        this.cameraPlugin = cameraPlugin;
        this.gesturesPlugin = gesturesPlugin;
        if (initial != null) {
            apply(initial, false);
        }
    }

    public CameraState getCameraState() {
        return new CameraState(center, zoom, bearing, pitch);
    }

    public void setCamera(CameraOptions options) {
        apply(options, true);
    }

    public void setBounds(CameraBoundsOptions options) {
        this.bounds = options;
        apply(new CameraOptions.Builder().zoom(zoom).build(), true);
    }

    public CameraBoundsOptions getBounds() {
        return bounds;
    }

    /** Loads the style by its URI; the callback runs on the main thread after this call returns. */
    public void loadStyleUri(String styleUri, Style.OnStyleLoaded onStyleLoaded) {
        Style loaded = new Style(styleUri);
        this.style = loaded;
        if (onStyleLoaded != null) {
            handler.post(() -> {
                if (style == loaded) {
                    onStyleLoaded.onStyleLoaded(loaded);
                }
            });
        }
    }

    /** Loads a style built with the style extension (its URI, sources, layers and terrain). */
    public void loadStyle(StyleContract.StyleExtension styleExtension, Style.OnStyleLoaded onStyleLoaded) {
        Style loaded = new Style(styleExtension);
        this.style = loaded;
        if (onStyleLoaded != null) {
            handler.post(() -> {
                if (style == loaded) {
                    onStyleLoaded.onStyleLoaded(loaded);
                }
            });
        }
    }

    public Style getStyle() {
        return style;
    }

    public void setMapProjection(MapProjection projection) {
        this.projection = projection;
    }

    public MapProjection getMapProjection() {
        return projection;
    }

    public Object cameraAnimationsPlugin(Function1<CameraAnimationsPlugin, Object> function) {
        return function.invoke(cameraPlugin);
    }

    public Object gesturesPlugin(Function1<GesturesPlugin, Object> function) {
        return function.invoke(gesturesPlugin);
    }

    /** Takes the fields the options set, clamps the zoom to the bounds and tells the listeners. */
    void apply(CameraOptions options, boolean notify) {
        Point oldCenter = center;
        double oldZoom = zoom, oldBearing = bearing, oldPitch = pitch;
        if (options.getCenter() != null) {
            center = options.getCenter();
        }
        if (options.getZoom() != null) {
            zoom = options.getZoom();
        }
        if (bounds != null && bounds.getMaxZoom() != null && zoom > bounds.getMaxZoom()) {
            zoom = bounds.getMaxZoom();
        }
        if (options.getBearing() != null) {
            bearing = options.getBearing();
        }
        if (options.getPitch() != null) {
            pitch = options.getPitch();
        }
        if (notify) {
            cameraPlugin.notifyChanges(!center.equals(oldCenter) ? center : null,
                    zoom != oldZoom ? zoom : null,
                    bearing != oldBearing ? bearing : null,
                    pitch != oldPitch ? pitch : null);
        }
    }
}
