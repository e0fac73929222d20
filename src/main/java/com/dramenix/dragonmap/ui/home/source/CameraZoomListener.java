/*
 * Forwards each camera zoom change from the Mapbox camera animations plugin to the manager's open
 * overlay tool, and drops the change while no tool is open.
 */
package com.dramenix.dragonmap.ui.home.source;

import com.mapbox.maps.plugin.animation.CameraAnimatorChangeListener;

class CameraZoomListener implements CameraAnimatorChangeListener<Double> {

    final MapBoxViewManager viewManager;

    CameraZoomListener(MapBoxViewManager instance) {
        viewManager = instance;
    }

    @Override
    public void onChanged(Double newValue) {
        if (viewManager.mapTool != null) {
            viewManager.mapTool.onZoomChanged(newValue);
        }
    }
}
