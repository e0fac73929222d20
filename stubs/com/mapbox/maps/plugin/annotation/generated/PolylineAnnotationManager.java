// Stand-in for Mapbox Maps SDK v10's PolylineAnnotationManager: keeps its annotations.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.maps.plugin.annotation.AnnotationManager;

public class PolylineAnnotationManager extends AnnotationManager<PolylineAnnotation> {
    public PolylineAnnotation create(PolylineAnnotationOptions options) {
        PolylineAnnotation annotation = new PolylineAnnotation(options);
        annotations.add(annotation);
        return annotation;
    }
}
