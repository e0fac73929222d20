// Stand-in for the Baidu Map SDK's LatLngBounds (not served): the box around the points included.
package com.baidu.mapapi.model;

public class LatLngBounds {
    public final LatLng northeast;
    public final LatLng southwest;

    LatLngBounds(LatLng northeast, LatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    public LatLng getCenter() {
        return new LatLng((northeast.latitude + southwest.latitude) / 2, (northeast.longitude + southwest.longitude) / 2);
    }

    public static class Builder {
        private double n = -90, s = 90, e = -180, w = 180;
        private boolean empty = true;

        public Builder include(LatLng point) {
            n = Math.max(n, point.latitude);
            s = Math.min(s, point.latitude);
            e = Math.max(e, point.longitude);
            w = Math.min(w, point.longitude);
            empty = false;
            return this;
        }

        public LatLngBounds build() {
            return empty ? null : new LatLngBounds(new LatLng(n, e), new LatLng(s, w));
        }
    }
}
