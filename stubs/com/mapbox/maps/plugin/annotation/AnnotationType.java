// Stand-in for Mapbox Maps SDK v10's AnnotationType.
package com.mapbox.maps.plugin.annotation;

public enum AnnotationType {
    PointAnnotation, CircleAnnotation, PolylineAnnotation, PolygonAnnotation
}
