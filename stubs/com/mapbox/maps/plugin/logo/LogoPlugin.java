// Stand-in for Mapbox Maps SDK v10's logo plugin: keeps whether it is enabled.
package com.mapbox.maps.plugin.logo;

public class LogoPlugin {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
