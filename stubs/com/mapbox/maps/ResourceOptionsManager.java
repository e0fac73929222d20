// Stand-in for Mapbox Maps SDK v10 (com.mapbox.maps.ResourceOptionsManager): keeps the default
// access token given at start-up.
package com.mapbox.maps;

import android.content.Context;

public class ResourceOptionsManager {

    public static final Companion Companion = new Companion();

    private static ResourceOptionsManager defaultManager;

    private final ResourceOptions resourceOptions;

    private ResourceOptionsManager(String token) {
        this.resourceOptions = new ResourceOptions(token);
    }

    public ResourceOptions getResourceOptions() {
        return resourceOptions;
    }

    public static final class Companion {
        /** A non-null token replaces the kept default; a null one returns the kept default. */
        public synchronized ResourceOptionsManager getDefault(Context context, String token) {
            if (defaultManager == null || token != null) {
                defaultManager = new ResourceOptionsManager(token);
            }
            return defaultManager;
        }
    }
}
