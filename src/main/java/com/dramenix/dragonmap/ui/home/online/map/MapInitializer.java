package com.dramenix.dragonmap.ui.home.online.map;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

/**
 * Holds the Mapbox map the older Mapbox manager set up once its first style loaded.
 */
public class MapInitializer {
    private static final MapInitializer INSTANCE = new MapInitializer();
    private MapView mapView;
    private MapboxMap mapboxMap;
    private Style style;

    public static MapInitializer getInstance() {
        return INSTANCE;
    }

    public void init(MapView mapView, MapboxMap mapboxMap, Style style) {
        this.mapView = mapView;
        this.mapboxMap = mapboxMap;
        this.style = style;
    }
}
