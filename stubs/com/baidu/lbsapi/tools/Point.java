// Stand-in for the Baidu panorama SDK's Point (not served): x is the longitude, y the latitude.
package com.baidu.lbsapi.tools;

public class Point {
    public double x, y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
