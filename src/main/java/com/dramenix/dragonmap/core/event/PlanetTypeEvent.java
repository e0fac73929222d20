package com.dramenix.dragonmap.core.event;

/**
 * Posted by the older map settings when a 3D planet map type (2001 standard, 2002 HD, 2003 landform,
 * 2004 day and night) is picked.
 */
public class PlanetTypeEvent {
    public final int planetType;

    public PlanetTypeEvent(int planetType) {
        this.planetType = planetType;
    }
}
