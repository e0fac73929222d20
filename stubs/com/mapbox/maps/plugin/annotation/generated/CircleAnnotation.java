// Stand-in for Mapbox Maps SDK v10's CircleAnnotation: keeps its point and colours.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;
import com.mapbox.maps.plugin.annotation.Annotation;

public class CircleAnnotation extends Annotation {
    private final Point point;
    private final Integer circleColor;
    /**
     * Stroke colour and width from the options are dropped here, unlike the SDK's circle
     * annotation, which keeps them.
     */
    private final Double circleRadius;

    CircleAnnotation(CircleAnnotationOptions options) {
        this.point = options.getPoint();
        this.circleColor = options.getCircleColor();
        this.circleRadius = options.getCircleRadius();
    }

    public Point getPoint() {
        return point;
    }

    public Integer getCircleColorInt() {
        return circleColor;
    }

    public Double getCircleRadius() {
        return circleRadius;
    }
}
