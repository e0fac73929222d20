// Stand-in for Mapbox Maps SDK v10's annotation plugin: makes and keeps the annotation managers.
package com.mapbox.maps.plugin.annotation;

import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnnotationPlugin {
    private final List<AnnotationManager<?>> managers = new ArrayList<>();

    /**
     * The config is ignored in this stub, unlike the SDK, which uses it to set up the manager's
     * layer and source.
     */
    public AnnotationManager<?> createAnnotationManager(AnnotationType type, AnnotationConfig config) {
        AnnotationManager<?> manager;
        switch (type) {
            case CircleAnnotation:
                manager = new CircleAnnotationManager();
                break;
            case PolylineAnnotation:
                manager = new PolylineAnnotationManager();
                break;
            case PolygonAnnotation:
                manager = new PolygonAnnotationManager();
                break;
            case PointAnnotation:
            default:
                manager = new PointAnnotationManager();
                break;
        }
        managers.add(manager);
        return manager;
    }

    public void removeAnnotationManager(AnnotationManager<?> manager) {
        manager.onDestroy();
        managers.remove(manager);
    }

    public List<AnnotationManager<?>> getAnnotationManagers() {
        return Collections.unmodifiableList(managers);
    }
}
