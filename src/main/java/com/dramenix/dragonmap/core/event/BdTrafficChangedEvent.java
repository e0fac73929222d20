package com.dramenix.dragonmap.core.event;

/**
 * Posted by the older map settings after the Baidu traffic layer is turned on or off and stored.
 */
public class BdTrafficChangedEvent {
    public final boolean enabled;

    public BdTrafficChangedEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
