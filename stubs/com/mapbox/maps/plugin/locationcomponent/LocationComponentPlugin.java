// Stand-in for Mapbox Maps SDK v10's location component plugin: keeps whether it is enabled.
package com.mapbox.maps.plugin.locationcomponent;

public class LocationComponentPlugin {
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
