// Stand-in for the Baidu Map SDK's CoordUtil (not served): points keep longitude/latitude, and
// the distance between two of them is the great-circle distance in metres.
package com.baidu.mapapi.model;

import com.baidu.platform.comapi.basestruct.Point;

public class CoordUtil {

    public static Point ll2point(LatLng latLng) {
        return latLng == null ? null : new Point(latLng.longitude, latLng.latitude);
    }

    public static double getDistance(Point p1, Point p2) {
        double lat1 = Math.toRadians(p1.y), lat2 = Math.toRadians(p2.y);
        double dLat = lat2 - lat1, dLng = Math.toRadians(p2.x - p1.x);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6378137.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
