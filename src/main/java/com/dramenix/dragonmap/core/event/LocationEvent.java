package com.dramenix.dragonmap.core.event;

/**
 * Posted by core.location.LocationService when a location fix has arrived; the fix is its
 * getLocationInfo().
 */
public class LocationEvent {
}
