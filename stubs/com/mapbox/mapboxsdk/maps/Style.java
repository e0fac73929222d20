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

    // --- older-orbit: the sources, layers and images added ---
    public final java.util.List<Object> added = new java.util.ArrayList<>();
    public final java.util.Map<String, android.graphics.Bitmap> images = new java.util.HashMap<>();

    public void addSource(com.mapbox.mapboxsdk.style.sources.GeoJsonSource source) {
        added.add(source);
    }

    public void addLayer(com.mapbox.mapboxsdk.style.layers.Layer layer) {
        added.add(layer);
    }

    public void addImage(String id, android.graphics.Bitmap image) {
        images.put(id, image);
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }
}
