package com.dramenix.dragonmap.core.event;

/**
 * Posted when a saved trip has been deleted.
 */
public class OrbitDeletedEvent {
    public final String id;

    public OrbitDeletedEvent(String id) {
        this.id = id;
    }
}
