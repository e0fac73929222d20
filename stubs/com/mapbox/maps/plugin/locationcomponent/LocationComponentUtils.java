// Stand-in for Mapbox Maps SDK v10's LocationComponentUtils.
package com.mapbox.maps.plugin.locationcomponent;

import android.content.Context;

import com.mapbox.maps.plugin.LocationPuck2D;

public final class LocationComponentUtils {
    private LocationComponentUtils() {
    }

    /**
     * Ignores plugin and context; loads no puck images.
     */
    public static LocationPuck2D createDefault2DPuck(LocationComponentPlugin2 plugin, Context context, boolean withBearing) {
        return new LocationPuck2D(withBearing);
    }
}
