// Stand-in for Mapbox Maps SDK v10's LocationPuck2D: keeps whether it shows a bearing arrow.
package com.mapbox.maps.plugin;

public class LocationPuck2D extends LocationPuck {
    private final boolean withBearing;

    public LocationPuck2D(boolean withBearing) {
        this.withBearing = withBearing;
    }

    public boolean isWithBearing() {
        return withBearing;
    }
}
