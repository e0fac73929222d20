package com.dramenix.dragonmap.core.event;

import com.dramenix.dragonmap.model.orbit.OrbitItem;

/**
 * Posted when a recorded trip has been saved.
 */
public class OrbitCreatedEvent {
    public final OrbitItem orbitItem;

    public OrbitCreatedEvent(OrbitItem orbitItem) {
        this.orbitItem = orbitItem;
    }
}
