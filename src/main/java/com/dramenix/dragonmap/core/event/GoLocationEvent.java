package com.dramenix.dragonmap.core.event;

/**
 * Asks the older 3D planet manager to centre on a point. A GPS (WGS-84) point is marked as needing
 * correction to the page's GCJ-02.
 */
public class GoLocationEvent {
    public final double longitude;
    public final double latitude;
    public boolean needCorrect;

    public GoLocationEvent(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public void markNeedCorrect() {
        needCorrect = true;
    }
}
