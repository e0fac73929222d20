// Stand-in for Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.style.sources.GeoJsonSource): keeps its
// id, options and the features it is given; draws nothing.
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.FeatureCollection;

public class GeoJsonSource {
    public final String id;
    public final GeoJsonOptions options;
    public FeatureCollection features;

    public GeoJsonSource(String id, GeoJsonOptions options) {
        this.id = id;
        this.options = options;
    }

    public void setGeoJson(FeatureCollection features) {
        this.features = features;
    }
}
