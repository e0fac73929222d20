// Stand-in for the Baidu panorama SDK's CoordinateConverter (not served): turns Mercator metres
// into longitude/latitude with the plain spherical Mercator formula, not Baidu's own tables.
package com.baidu.lbsapi.tools;

public class CoordinateConverter {
    private static final double R = 6378137.0;

    public static Point MCConverter2LL(double x, double y) {
        return new Point(Math.toDegrees(x / R), Math.toDegrees(2 * Math.atan(Math.exp(y / R)) - Math.PI / 2));
    }
}
