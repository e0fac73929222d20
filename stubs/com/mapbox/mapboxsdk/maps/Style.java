// Stand-in for Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.maps.Style): keeps the style URL; loads nothing.
package com.mapbox.mapboxsdk.maps;

public class Style {
    private final String uri;

    Style(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }
}
