/*
 * Sends the device orientation sensor's azimuth to a listener while the owning lifecycle is
 * started. onStart gets the sensor service from the application context and registers for
 * TYPE_ORIENTATION at the UI rate. onStop unregisters, and onSensorChanged forwards values[0] of
 * matching events.
 */
package com.dramenix.dragonmap.ui.discover.tool.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.dramenix.dragonmap.App;

public class CompassOrientationSensorManager implements LifecycleObserver, SensorEventListener {
    private SensorManager sensorManager;
    private OrientationListener orientationListener;

    public CompassOrientationSensorManager(OrientationListener orientationListener) {
        this.orientationListener = orientationListener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For TYPE_ORIENTATION, values[0] is the azimuth in degrees, from 0 up to 360.
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            float x = event.values[0];

            // A null listener simply drops readings, so the manager can still be registered
            // without one.
            if (orientationListener != null) {
                orientationListener.onOrientationChanged(x);
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // The service is fetched again on each start from the application context, so the manager
        // holds no activity reference.
        sensorManager = (SensorManager) App.getInstance().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        sensorManager.unregisterListener(this);
    }

    public interface OrientationListener {
        void onOrientationChanged(float x);
    }
}
