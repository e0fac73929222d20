/*
 * Forwards each camera pitch change from the Mapbox camera animations plugin to the manager's open
 * overlay tool, and drops the change while no tool is open.
 */
package com.dramenix.dragonmap.ui.home.source;

import com.mapbox.maps.plugin.animation.CameraAnimatorChangeListener;

class CameraPitchListener implements CameraAnimatorChangeListener<Double> {

    final MapBoxViewManager viewManager;

    CameraPitchListener(MapBoxViewManager instance) {
        viewManager = instance;
    }

    @Override
    public void onChanged(Double newValue) {
        if (viewManager.mapTool != null) {
            viewManager.mapTool.onPitchChanged(newValue);
        }
    }
}
