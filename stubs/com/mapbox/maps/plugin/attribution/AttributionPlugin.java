// Stand-in for Mapbox Maps SDK v10's attribution plugin: keeps whether it is enabled.
package com.mapbox.maps.plugin.attribution;

public class AttributionPlugin {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
