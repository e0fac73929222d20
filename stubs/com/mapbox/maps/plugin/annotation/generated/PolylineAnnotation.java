// Stand-in for Mapbox Maps SDK v10's PolylineAnnotation: keeps its points and line style.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;
import com.mapbox.maps.plugin.annotation.Annotation;

import java.util.List;

/**
 * Final fields here, while the SDK's points and line properties can be set.
 */
public class PolylineAnnotation extends Annotation {
    private final List<Point> points;
    private final Integer lineColor;
    private final Double lineWidth;

    PolylineAnnotation(PolylineAnnotationOptions options) {
        this.points = options.getPoints();
        this.lineColor = options.getLineColor();
        this.lineWidth = options.getLineWidth();
    }

    public List<Point> getPoints() {
        return points;
    }

    public Integer getLineColorInt() {
        return lineColor;
    }

    public Double getLineWidth() {
        return lineWidth;
    }
}
