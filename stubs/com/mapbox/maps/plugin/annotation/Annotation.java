// Stand-in for Mapbox Maps SDK v10's Annotation: an id unique within the map.
package com.mapbox.maps.plugin.annotation;

public abstract class Annotation {
    private static long nextId;

    private final long id;

    protected Annotation() {
        synchronized (Annotation.class) {
            id = nextId++;
        }
    }

    public long getId() {
        return id;
    }
}
