// Stand-in for Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.location.LocationComponentActivationOptions).
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.Style;

public class LocationComponentActivationOptions {
    final Context context;

    LocationComponentActivationOptions(Context context) {
        this.context = context;
    }

    /**
     * The style is dropped in this stub; the SDK's options keep it.
     */
    public static Builder builder(Context context, Style style) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public LocationComponentActivationOptions build() {
            return new LocationComponentActivationOptions(context);
        }
    }
}
