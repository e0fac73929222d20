/*
 * Listens to the barometer while the observed lifecycle is started and turns each pressure reading
 * into an altitude string such as "111.04M" for a single listener. It registers at ON_START at
 * normal rate and unregisters at ON_STOP, which relies on onStart having set sensorManager.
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

import java.text.DecimalFormat;

public class CompassPressureSensorManager implements LifecycleObserver, SensorEventListener {

    private OnPressureListener mOnPressureListener;

    private SensorManager sensorManager;
    private DecimalFormat df;

    public CompassPressureSensorManager(OnPressureListener onPressureListener) {
        this.mOnPressureListener = onPressureListener;

        // Two decimal places are always printed, so 0 becomes "0.00".
        df = new DecimalFormat("0.00");
        df.getRoundingMode();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        sensorManager = (SensorManager) App.getInstance().getSystemService(Context.SENSOR_SERVICE);
        if (null != sensorManager) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            sensorManager.registerListener(CompassPressureSensorManager.this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if(sensorEvent.sensor.getType() == Sensor.TYPE_PRESSURE) {
            float value = sensorEvent.values[0];
            // 转换公式
            double p = 1 - Math.pow(value / 1013.25, 1 / 5255D);
            // Worked case: 1000 hPa gives a ratio of 0.98692, p of about 2.5049e-6, and a height
            // of about 111.04.
            double v = 44330000D * p;
            if (null != mOnPressureListener) {
                // The unit M is appended to the formatted number before it is passed on.
                mOnPressureListener.onPressureChanged(new StringBuilder(df.format(v)).append("M"));
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    public interface OnPressureListener {
        /**
         * Receives the finished text, with the number and unit together.
         */
        void onPressureChanged(CharSequence altitude);
    }
}
