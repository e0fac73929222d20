/*
 * Listens to the orientation sensor while its lifecycle owner is started and forwards the azimuth
 * and the latest accuracy to the orientation view of the callback. It registers on ON_START at UI
 * delay and unregisters on ON_STOP. A non-null callback must be an OrientationTarget.
 */
package com.dramenix.dragonmap.ui.online.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.ui.online.OrientationTarget;

/**
 * 此类负责管理方向传感器，有方向变化时调用接口，通知绑定OrientationView的页面进行视图更新。
 */
public class OnlineOrientationSensorManager implements LifecycleObserver, SensorEventListener {

    public interface OrientationCallback {
    }

    private OrientationCallback callback;
    /**
     * Starts at 0, so the first event redraws only if its azimuth is more than 2 degrees away from
     * 0.
     */
    private float lastAzimuth; // 上次保存的方向
    private SensorManager sensorManager;
    /**
     * Holds the value from the most recent onAccuracyChanged, 0 until one arrives, and is sent
     * along with each redraw.
     */
    private int accuracy;

    public OnlineOrientationSensorManager(OrientationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        this.accuracy = accuracy;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // values[0] is the azimuth in degrees. The check below is a plain difference, so 359
            // to 1 counts as 358 degrees and redraws.
            float azimuth = event.values[0];
            // Redraws only when the azimuth moved more than 2 degrees since the last redraw.
            // For example 90 → 91.5 is skipped but 90 → 93 redraws. lastAzimuth is updated only
            // on a redraw, so steady turns under 2 degrees per event still add up.
            if (Math.abs(azimuth - lastAzimuth) > 2) {
                float angle = azimuth;
                if (callback != null) {
                    ((OrientationTarget) callback).orientationView.updateOrientation(angle, accuracy);
                }
                lastAzimuth = azimuth;
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        sensorManager = (SensorManager) App.getInstance().getSystemService(Context.SENSOR_SERVICE);
        //注册方向传感器
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        //释放方向传感器
        sensorManager.unregisterListener(this);
    }

}
