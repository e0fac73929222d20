/*
 * Turns pressure-sensor readings into altitude text and is bound to a lifecycle as an observer. On
 * start it registers itself for the default pressure sensor at normal delay. Each pressure event
 * is converted, formatted and passed to the PressureListener. On stop it unregisters.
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

import java.text.DecimalFormat;

public class CompassPressureSensorManager implements LifecycleObserver, SensorEventListener {

    private SensorManager sensorManager;
    private PressureListener callback;
    private DecimalFormat format;

    public CompassPressureSensorManager(PressureListener callback) {
        this.callback = callback;

        // Two fixed decimals; onSensorChanged appends an M suffix to the result.
        format = new DecimalFormat("0.00");
        format.getRoundingMode();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
            // 由气压换算海拔
            double altitude = (1.0 - Math.pow(event.values[0] / 1013.25, 0.00019029495718363463)) * 4.433E07;

            // Example: a reading of exactly 1013.25 makes the power 1, so the altitude is 0 and
            // the listener gets 0.00M.
            if (callback != null) {
                callback.onAltitudeChanged(format.format(altitude) + "M");
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        sensorManager = (SensorManager) App.getInstance().getSystemService(
                Context.SENSOR_SERVICE);

        if (sensorManager != null) {
            Sensor pressureSensor = sensorManager.getDefaultSensor(
                    Sensor.TYPE_PRESSURE);
            sensorManager.registerListener(this, pressureSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Called once per pressure event with the already formatted text, not the raw reading.
     */
    public interface PressureListener {
        void onAltitudeChanged(String altitude);
    }
}
