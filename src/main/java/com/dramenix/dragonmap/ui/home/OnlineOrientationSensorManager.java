/*
 * Listens to the orientation sensor while its lifecycle owner is started, registering in onStart
 * at the UI delay rate and unregistering in onStop. Each orientation event stores its azimuth in
 * lastAzimuth, and accuracy changes are stored in accuracy. Neither value is read anywhere else in
 * this class.
 */
package com.dramenix.dragonmap.ui.home;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.dramenix.dragonmap.App;

public class OnlineOrientationSensorManager implements LifecycleObserver, SensorEventListener {

    private float lastAzimuth;
    private SensorManager sensorManager;
    private int accuracy;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        this.accuracy = accuracy;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only orientation-sensor events are read; values[0] is the azimuth in degrees and becomes
        // the baseline for the next event.
        if (event.sensor != null && event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            float azimuth = event.values[0];
            float currentAzimuth = lastAzimuth;
            if (Math.abs(azimuth - currentAzimuth) > 2) {
            }
            lastAzimuth = azimuth;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // to initialize your location clients or sensors like compass or GPS
        // or in this case we register our SensorEventListener

        try {
            // Any failure while getting the service or registering is printed and ignored, and the
            // listener stays unregistered.
            sensorManager = (SensorManager) App.getInstance().getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // make sure to unregister the handling SensorEventListener
        try {
            // If onStart never obtained a SensorManager, the resulting exception is caught here.
            sensorManager.unregisterListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
