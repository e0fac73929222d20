// Stand-in for the Baidu Trace SDK's DistanceResponse (not served): a track's length in metres.
package com.baidu.trace.api.track;

public class DistanceResponse {
    private final double distance;

    public DistanceResponse(double distance) {
        this.distance = distance;
    }

    public int getStatus() {
        return 0;
    }

    public String getMessage() {
        return "成功";
    }

    public double getDistance() {
        return distance;
    }
}
