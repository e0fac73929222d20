// Stand-in for the Baidu Map SDK's internal Point (not served): x = longitude, y = latitude.
package com.baidu.platform.comapi.basestruct;

public class Point {
    public double x;
    public double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
