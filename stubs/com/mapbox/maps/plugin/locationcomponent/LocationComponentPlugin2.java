// Stand-in for Mapbox Maps SDK v10's LocationComponentPlugin2: keeps the puck settings.
package com.mapbox.maps.plugin.locationcomponent;

import com.mapbox.maps.plugin.LocationPuck;
import com.mapbox.maps.plugin.PuckBearingSource;

/**
 * Only keeps the values given; unlike the SDK, setting them draws no puck.
 */
public class LocationComponentPlugin2 extends LocationComponentPlugin {
    private boolean puckBearingEnabled;
    private PuckBearingSource puckBearingSource;
    private LocationPuck locationPuck;

    public void setPuckBearingEnabled(boolean puckBearingEnabled) {
        this.puckBearingEnabled = puckBearingEnabled;
    }

    public void setPuckBearingSource(PuckBearingSource puckBearingSource) {
        this.puckBearingSource = puckBearingSource;
    }

    public void setLocationPuck(LocationPuck locationPuck) {
        this.locationPuck = locationPuck;
    }

    public LocationPuck getLocationPuck() {
        return locationPuck;
    }
}
