// Stand-in for AMap's search SDK RouteBusWalkItem: a walking leg (metres, steps).
package com.amap.api.services.route;

import java.util.List;

public class RouteBusWalkItem {
    private final float distance;
    private final List<WalkStep> steps;

    public RouteBusWalkItem(float distance, List<WalkStep> steps) {
        this.distance = distance;
        this.steps = steps;
    }

    public float getDistance() {
        return distance;
    }

    public List<WalkStep> getSteps() {
        return steps;
    }
}
