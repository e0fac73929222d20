// Stand-in for Mapbox Maps SDK v10's PolygonAnnotationManager: keeps its annotations.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.maps.plugin.annotation.AnnotationManager;

public class PolygonAnnotationManager extends AnnotationManager<PolygonAnnotation> {
    public PolygonAnnotation create(PolygonAnnotationOptions options) {
        PolygonAnnotation annotation = new PolygonAnnotation(options);
        annotations.add(annotation);
        return annotation;
    }
}
