// Stand-in for Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.location.LocationComponent): keeps its modes;
// its engine is mapbox-android-core's (Android's LocationManager). Draws no puck.
package com.mapbox.mapboxsdk.location;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineProvider;

public final class LocationComponent {
    private LocationEngine locationEngine;
    private boolean enabled;
    private int cameraMode;
    private int renderMode;

    public void activateLocationComponent(LocationComponentActivationOptions options) {
        locationEngine = LocationEngineProvider.getBestLocationEngine(options.context);
    }

    public void setLocationComponentEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public LocationEngine getLocationEngine() {
        return locationEngine;
    }

    // --- older-orbit: the last location forced on the puck ---
    public android.location.Location lastLocation;

    public void forceLocationUpdate(android.location.Location location) {
        lastLocation = location;
    }
}
