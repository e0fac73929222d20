// Stand-in for the Mapbox v9 annotation plugin's SymbolManager (not served): keeps the symbols
// created until destroyed; draws nothing.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.ArrayList;
import java.util.List;

public class SymbolManager {
    public final List<SymbolOptions> symbols = new ArrayList<>();

    public SymbolManager(MapView mapView, MapboxMap mapboxMap, Style style) {
    }

    public void create(SymbolOptions options) {
        symbols.add(options);
    }

    public void onDestroy() {
        symbols.clear();
    }
}
