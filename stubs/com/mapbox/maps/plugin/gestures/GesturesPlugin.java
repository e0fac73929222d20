// Stand-in for Mapbox Maps SDK v10's gestures plugin. There is no touch handling: it keeps the
// click listeners and the rotate setting it is given.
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
}
