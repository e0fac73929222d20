/*
 * Keeps the activity's zoom field equal to the camera zoom, which later setCamera calls reuse, and
 * passes each value on to the open tool.
 */
package com.dramenix.dragonmap.ui.home.d3;

import com.mapbox.maps.plugin.animation.CameraAnimatorChangeListener;

class ZoomListener implements CameraAnimatorChangeListener<Double> {
    final Map3DTerrainActivity activity;

    ZoomListener(Map3DTerrainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Double aDouble) {
        activity.zoom = aDouble;
        if (activity.mapTool != null) {
            activity.mapTool.onZoomChanged(aDouble);
        }
    }
}
