// Stand-in for Mapbox Maps SDK v10's CircleAnnotationManager: keeps its annotations.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.maps.plugin.annotation.AnnotationManager;

public class CircleAnnotationManager extends AnnotationManager<CircleAnnotation> {
    public CircleAnnotation create(CircleAnnotationOptions options) {
        CircleAnnotation annotation = new CircleAnnotation(options);
        annotations.add(annotation);
        return annotation;
    }
}
