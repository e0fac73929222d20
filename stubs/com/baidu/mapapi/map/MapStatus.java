// Stand-in for the Baidu Map SDK's MapStatus (not served): the camera (centre, zoom, rotation,
// overlook).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatus {
    public final LatLng target;
    public final float zoom;
    public final float rotate;
    public final float overlook;
    public final LatLngBounds bound;

    MapStatus(LatLng target, float zoom, float rotate, float overlook, LatLngBounds bound) {
        this.target = target;
        this.zoom = zoom;
        this.rotate = rotate;
        this.overlook = overlook;
        this.bound = bound;
    }

    public static class Builder {
        private LatLng target = new LatLng(39.914935, 116.403119);
        private float zoom = 12, rotate, overlook;
        private LatLngBounds bound;

        public Builder() {
        }

        public Builder(MapStatus status) {
            target = status.target;
            zoom = status.zoom;
            rotate = status.rotate;
            overlook = status.overlook;
            bound = status.bound;
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder rotate(float rotate) {
            this.rotate = rotate;
            return this;
        }

        public Builder overlook(float overlook) {
            this.overlook = overlook;
            return this;
        }

        /**
         * The SDK gives bound as the visible area of the map; this stub draws nothing, so bound is
         * only what this package-private setter or a copied status supplies.
         */
        Builder bound(LatLngBounds bound) {
            this.bound = bound;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom, rotate, overlook, bound);
        }
    }
}
