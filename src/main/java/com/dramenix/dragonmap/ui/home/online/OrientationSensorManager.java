/*
 * Reports the device heading from the orientation sensor to an OnOrientationListener, registering
 * on ON_START and unregistering on ON_STOP. The listener hears only changes of more than 2
 * degrees, together with the latest accuracy from onAccuracyChanged.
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

public class OrientationSensorManager implements LifecycleObserver, SensorEventListener {

    private SensorManager sensorManager;
    /**
     * Latest accuracy reported for the sensor, 0 until onAccuracyChanged first runs.
     */
    private int accuracy;
    /**
     * Heading last passed to the listener; starting at 0, the first event is reported only if it
     * differs from 0 by more than 2.
     */
    private float lastX;

    private OnOrientationListener mOnOrientationListener;

    public OrientationSensorManager(OnOrientationListener listener) {
        this.mOnOrientationListener = listener;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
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

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            //x就是角度
            float x = sensorEvent.values[SensorManager.DATA_X];
            //角度变化超过2度才回调，去抖动
            if (Math.abs(x - lastX) > 2.0) {
                if (mOnOrientationListener != null) {
                    mOnOrientationListener.onOrientationChanged(x, accuracy);
                }
                // lastX moves only when a callback fires, so small drifts add up: from 10,
                // readings 11 and then 12.5 give one callback at 12.5. A step from 359 to 1
                // differs by 358 and is reported.
                lastX = x;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        accuracy = i;
    }

    public interface OnOrientationListener {
        void onOrientationChanged(float x, int accuracy);
    }
}
