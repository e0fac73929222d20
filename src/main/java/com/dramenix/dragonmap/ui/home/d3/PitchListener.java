/*
 * Mirrors each camera pitch change into the activity's pitch seek bar, rounded to an int, and
 * passes the raw value on to the open tool, if any.
 */
package com.dramenix.dragonmap.ui.home.d3;

import com.mapbox.maps.plugin.animation.CameraAnimatorChangeListener;

class PitchListener implements CameraAnimatorChangeListener<Double> {
    final Map3DTerrainActivity activity;

    PitchListener(Map3DTerrainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Double aDouble) {
        activity.pitchSeekBar.setProgress((int) Math.round(aDouble));

        if (activity.mapTool != null) {
            activity.mapTool.onPitchChanged(aDouble);
        }
    }
}
