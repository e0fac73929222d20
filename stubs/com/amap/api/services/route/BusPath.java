// Stand-in for AMap's search SDK BusPath: one bus route (metres, seconds, steps).
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class BusPath {
    private float distance;
    private long duration;
    /**
     * Nothing sets this, so it stays 0 here, whereas AMap's BusPath gives the route's walking
     * metres.
     */
    private float walkDistance;
    private List<BusStep> steps = new ArrayList<>();

    public BusPath(float distance, long duration, List<BusStep> steps) {
        this.distance = distance;
        this.duration = duration;
        this.steps = steps;
    }

    public float getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    public float getWalkDistance() {
        return walkDistance;
    }

    public List<BusStep> getSteps() {
        return steps;
    }
}
