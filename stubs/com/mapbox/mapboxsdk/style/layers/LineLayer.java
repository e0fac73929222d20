// Stand-in for Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.style.layers.LineLayer): a line layer
// over a source, kept; draws nothing.
package com.mapbox.mapboxsdk.style.layers;

public class LineLayer extends Layer {
    public final String sourceId;

    public LineLayer(String id, String sourceId) {
        super(id);
        this.sourceId = sourceId;
    }
}
