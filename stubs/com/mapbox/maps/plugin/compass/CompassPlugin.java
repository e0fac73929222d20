// Stand-in for Mapbox Maps SDK v10's compass plugin: keeps its state; a click turns the map
// back to north.
package com.mapbox.maps.plugin.compass;

import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapboxMap;

public class CompassPlugin {
    private boolean enabled = true;
    private int position;
    private float marginTop;
    private float marginRight;
    private MapboxMap mapboxMap;

    /** Called once by the MapView stand-in that owns this plugin. */
    public void attach(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setMarginTop(float marginTop) {
        this.marginTop = marginTop;
    }

    public void setMarginRight(float marginRight) {
        this.marginRight = marginRight;
    }

    public void onCompassClicked() {
        if (mapboxMap != null) {
            mapboxMap.setCamera(new CameraOptions.Builder().bearing(0.0).build());
        }
    }
}
