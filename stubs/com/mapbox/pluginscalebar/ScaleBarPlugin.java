// Stand-in for the Mapbox v9 scale-bar plugin: keeps its options; draws no bar.
package com.mapbox.pluginscalebar;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public class ScaleBarPlugin {
    private ScaleBarOptions options;

    public ScaleBarPlugin(MapView mapView, MapboxMap mapboxMap) {
    }

    public void create(ScaleBarOptions options) {
        this.options = options;
    }
}
