// Stand-in for Mapbox Maps SDK v10's CircleAnnotationOptions.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;

public class CircleAnnotationOptions {
    private Point point;
    private Integer circleColor;
    private Integer circleStrokeColor;
    private Double circleStrokeWidth;
    private Double circleRadius;

    public CircleAnnotationOptions withPoint(Point point) {
        this.point = point;
        return this;
    }

    public CircleAnnotationOptions withCircleColor(int circleColor) {
        this.circleColor = circleColor;
        return this;
    }

    /**
     * Stroke colour and width have no getters in this stub, so no annotation ever receives them.
     */
    public CircleAnnotationOptions withCircleStrokeColor(int circleStrokeColor) {
        this.circleStrokeColor = circleStrokeColor;
        return this;
    }

    public CircleAnnotationOptions withCircleStrokeWidth(double circleStrokeWidth) {
        this.circleStrokeWidth = circleStrokeWidth;
        return this;
    }

    public CircleAnnotationOptions withCircleRadius(double circleRadius) {
        this.circleRadius = circleRadius;
        return this;
    }

    public Point getPoint() {
        return point;
    }

    public Integer getCircleColor() {
        return circleColor;
    }

    public Double getCircleRadius() {
        return circleRadius;
    }
}
