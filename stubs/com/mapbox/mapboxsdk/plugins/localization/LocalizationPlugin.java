// Stand-in for the Mapbox v9 localization plugin: keeps the label language set on the map's style.
package com.mapbox.mapboxsdk.plugins.localization;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

public final class LocalizationPlugin {
    private final Style style;
    private String language;

    public LocalizationPlugin(MapView mapView, MapboxMap mapboxMap, Style style) {
        this.style = style;
    }

    public void setMapLanguage(String language) {
        this.language = language;
    }
}
