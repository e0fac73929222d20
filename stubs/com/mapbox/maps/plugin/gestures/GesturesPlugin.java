// Stand-in for Mapbox Maps SDK v10's gestures plugin. There is no touch handling: it keeps the
// click listeners and the rotate setting it is given; MapView.tap/longPress hand a map point to them
// as the renderer does for a touch.
package com.mapbox.maps.plugin.gestures;

import java.util.ArrayList;
import java.util.List;

public class GesturesPlugin {
    private final List<OnMapClickListener> clickListeners = new ArrayList<>();
    private final List<OnMapLongClickListener> longClickListeners = new ArrayList<>();
    private boolean rotateEnabled = true;

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    public void addOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListeners.add(listener);
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;
    }

    public boolean getRotateEnabled() {
        return rotateEnabled;
    }

    /** Hands a tap on the map point to the click listeners, until one consumes it. */
    public boolean dispatchClick(com.mapbox.geojson.Point point) {
        for (OnMapClickListener l : new ArrayList<>(clickListeners)) {
            if (l.onMapClick(point)) {
                return true;
            }
        }
        return false;
    }

    /** Hands a long press on the map point to the long-click listeners, until one consumes it. */
    public boolean dispatchLongClick(com.mapbox.geojson.Point point) {
        for (OnMapLongClickListener l : new ArrayList<>(longClickListeners)) {
            if (l.onMapLongClick(point)) {
                return true;
            }
        }
        return false;
    }
}
