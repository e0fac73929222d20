package com.dramenix.dragonmap.core.event;

/**
 * Posted when a photo of a saved trip has been added, replaced or removed.
 */
public class OrbitImageUpdatedEvent {
}
