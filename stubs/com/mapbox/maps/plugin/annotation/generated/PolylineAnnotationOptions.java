// Stand-in for Mapbox Maps SDK v10's PolylineAnnotationOptions.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;

import java.util.ArrayList;
import java.util.List;

public class PolylineAnnotationOptions {
    private List<Point> points;
    private Integer lineColor;
    private Double lineWidth;

    public PolylineAnnotationOptions withPoints(List<Point> points) {
        this.points = new ArrayList<>(points);
        return this;
    }

    /**
     * Kept as an int here, while the SDK stores line colors as RGBA strings.
     */
    public PolylineAnnotationOptions withLineColor(int lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public PolylineAnnotationOptions withLineWidth(double lineWidth) {
        this.lineWidth = lineWidth;
        return this;
    }

    public List<Point> getPoints() {
        return points;
    }

    public Integer getLineColor() {
        return lineColor;
    }

    public Double getLineWidth() {
        return lineWidth;
    }
}
