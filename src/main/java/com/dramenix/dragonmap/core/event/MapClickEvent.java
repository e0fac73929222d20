package com.dramenix.dragonmap.core.event;

/**
 * Posted by the older 3D planet manager when it shows a planet type (type 3); hideBars is true when
 * that view hides the map's bars (the moon). A plain map tap is event.HomeFullScreenEvent(1).
 */
public class MapClickEvent {
    public final int type;
    public final boolean hideBars;

    public MapClickEvent(int type, boolean hideBars) {
        this.type = type;
        this.hideBars = hideBars;
    }
}
