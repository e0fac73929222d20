// Stand-in for Mapbox Maps SDK v10 (com.mapbox.maps.MapInitOptions): keeps the options it is given.
package com.mapbox.maps;

import android.content.Context;

public class MapInitOptions {

    public static final Companion Companion = new Companion();

    private final Context context;
    private final ResourceOptions resourceOptions;
    private final MapOptions mapOptions;
    private CameraOptions cameraOptions;

    public MapInitOptions(Context context, ResourceOptions resourceOptions, MapOptions mapOptions) {
        this.context = context;
        this.resourceOptions = resourceOptions;
        this.mapOptions = mapOptions;
    }

    public CameraOptions getCameraOptions() {
        return cameraOptions;
    }

    public void setCameraOptions(CameraOptions cameraOptions) {
        this.cameraOptions = cameraOptions;
    }

    public static final class Companion {
        public ResourceOptions getDefaultResourceOptions(Context context) {
            return ResourceOptionsManager.Companion.getDefault(context, null).getResourceOptions();
        }

        public MapOptions getDefaultMapOptions(Context context) {
            // Gives an empty MapOptions; the SDK's default fills in the display's pixel ratio.
            return new MapOptions();
        }
    }
}
