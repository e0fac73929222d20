// Stand-in for Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.style.sources.GeoJsonOptions): keeps the
// options given.
package com.mapbox.mapboxsdk.style.sources;

public class GeoJsonOptions {
    public boolean lineMetrics;

    public GeoJsonOptions withLineMetrics(boolean lineMetrics) {
        this.lineMetrics = lineMetrics;
        return this;
    }
}
