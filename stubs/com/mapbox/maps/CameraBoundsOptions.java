// Stand-in for Mapbox Maps SDK v10 (com.mapbox.maps.CameraBoundsOptions).
package com.mapbox.maps;

/**
 * Only maxZoom is kept; the SDK's options also hold minZoom and pitch limits.
 */
public class CameraBoundsOptions {
    private final Double maxZoom;

    private CameraBoundsOptions(Double maxZoom) {
        this.maxZoom = maxZoom;
    }

    public Double getMaxZoom() {
        return maxZoom;
    }

    public static class Builder {
        private Double maxZoom;

        public Builder maxZoom(Double maxZoom) {
            this.maxZoom = maxZoom;
            return this;
        }

        public CameraBoundsOptions build() {
            return new CameraBoundsOptions(maxZoom);
        }
    }
}
