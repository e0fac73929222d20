// Stand-in for the Baidu Trace SDK's TrackPoint (not served): one kept point of a track.
package com.baidu.trace.api.track;

import com.baidu.trace.model.LatLng;

public class TrackPoint {
    public final double lat, lng;
    /** Seconds since the epoch. */
    public final long time;

    public TrackPoint(double lat, double lng, long time) {
        this.lat = lat;
        this.lng = lng;
        this.time = time;
    }

    public LatLng getLocation() {
        return new LatLng(lat, lng);
    }
}
