/*
 * Passes the device heading from the orientation sensor to a listener. It registers for updates on
 * ON_START and unregisters on ON_STOP of the lifecycle it observes. Each report carries the
 * heading and the accuracy last given by onAccuracyChanged.
 */
package com.dramenix.dragonmap.ui.home.online;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.dramenix.dragonmap.App;

/**
 * 方向传感器管理
 */
public class OnlineOrientationSensorManager implements LifecycleObserver, SensorEventListener {
    private SensorManager sensorManager;
    /**
     * Starts at 0, so the first reading above 2 degrees is reported.
     */
    private float lastX;
    private OnOrientationListener mOnOrientationListener;
    /**
     * Stays 0 until the sensor reports an accuracy change.
     */
    private int accuracy;

    public OnlineOrientationSensorManager(OnOrientationListener listener) {
        this.mOnOrientationListener = listener;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        sensorManager = (SensorManager) App.getInstance().getSystemService(
                Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            // SENSOR_DELAY_UI gives a rate suited to UI updates, not to games.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // Uses the sensorManager assigned in onStart, which lifecycle order runs before ON_STOP.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // For TYPE_ORIENTATION, DATA_X is the azimuth in degrees.
            float x = event.values[SensorManager.DATA_X];

            // Only moves larger than 2 degrees since the last report are reported. lastX updates
            // only on a report, so slow drift such as 90, 91.5, 93 is reported at 93.
            if (Math.abs(x - lastX) > 2.0) {
                if (null != mOnOrientationListener) {
                    mOnOrientationListener.onOrientationChanged(x, accuracy);
                }
                lastX = x;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        this.accuracy = accuracy;
    }


    public interface OnOrientationListener {
        void onOrientationChanged(float x, int accuracy);
    }
}
