// Stand-in for Mapbox Maps SDK v10's PolygonAnnotation: keeps its rings and fill style.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;
import com.mapbox.maps.plugin.annotation.Annotation;

import java.util.List;

/**
 * Immutable here, while the SDK's annotations have settable properties applied through their
 * manager's update.
 */
public class PolygonAnnotation extends Annotation {
    private final List<List<Point>> points;
    private final Integer fillColor;
    private final Double fillOpacity;

    PolygonAnnotation(PolygonAnnotationOptions options) {
        this.points = options.getPoints();
        this.fillColor = options.getFillColor();
        this.fillOpacity = options.getFillOpacity();
    }

    public List<List<Point>> getPoints() {
        return points;
    }

    public Integer getFillColorInt() {
        return fillColor;
    }

    public Double getFillOpacity() {
        return fillOpacity;
    }
}
