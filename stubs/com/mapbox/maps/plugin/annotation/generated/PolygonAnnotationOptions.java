// Stand-in for Mapbox Maps SDK v10's PolygonAnnotationOptions.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;

import java.util.ArrayList;
import java.util.List;

public class PolygonAnnotationOptions {
    private List<List<Point>> points;
    private Integer fillColor;
    private Double fillOpacity;

    public PolygonAnnotationOptions withPoints(List<List<Point>> points) {
        this.points = new ArrayList<>(points);
        return this;
    }

    /**
     * Kept as an int here, while the SDK stores colors as RGBA strings.
     */
    public PolygonAnnotationOptions withFillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public PolygonAnnotationOptions withFillOpacity(double fillOpacity) {
        this.fillOpacity = fillOpacity;
        return this;
    }

    public List<List<Point>> getPoints() {
        return points;
    }

    public Integer getFillColor() {
        return fillColor;
    }

    public Double getFillOpacity() {
        return fillOpacity;
    }
}
