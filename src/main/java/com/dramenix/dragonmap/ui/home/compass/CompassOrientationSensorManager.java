/*
 * Listens to the device orientation sensor while the observed lifecycle is started and forwards
 * each azimuth reading, in degrees, to a single listener. ON_START looks up the sensor service and
 * registers at UI rate; ON_STOP unregisters this same object, so it relies on onStart having set
 * sensorManager first.
 */
package com.dramenix.dragonmap.ui.home.compass;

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

    private OnOrientationListener mOnOrientationListener;

    private SensorManager sensorManager;

    public CompassOrientationSensorManager(OnOrientationListener onOrientationListener) {
        this.mOnOrientationListener = onOrientationListener;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        sensorManager = (SensorManager) App.getInstance().getSystemService(Context.SENSOR_SERVICE);
        if (null != sensorManager) {
            // TYPE_ORIENTATION reports azimuth, pitch and roll in degrees, and only the azimuth is
            // used below.
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            sensorManager.registerListener(CompassOrientationSensorManager.this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // values[0] is the azimuth, the heading in degrees measured from magnetic north.
            float degree = event.values[0];
            if (null != mOnOrientationListener) {
                mOnOrientationListener.onOrientationChanged(degree);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Receives the raw azimuth with no smoothing or rounding.
     */
    public interface OnOrientationListener {
        void onOrientationChanged(float degree);
    }
}
