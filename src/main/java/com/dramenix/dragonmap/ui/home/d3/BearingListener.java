/*
 * Mirrors each camera bearing change into the activity's bearing seek bar, rounded to an int, and
 * passes the raw value on to the open tool, if any.
 */
package com.dramenix.dragonmap.ui.home.d3;

import com.mapbox.maps.plugin.animation.CameraAnimatorChangeListener;

class BearingListener implements CameraAnimatorChangeListener<Double> {
    final Map3DTerrainActivity activity;

    BearingListener(Map3DTerrainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Double aDouble) {
        activity.bearingSeekBar.setProgress((int) Math.round(aDouble));
        if (activity.mapTool != null) {
            activity.mapTool.onBearingChanged(aDouble);
        }
    }
}
