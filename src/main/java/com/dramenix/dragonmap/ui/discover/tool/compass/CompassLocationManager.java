/*
 * Supplies the device's latitude and longitude through the Baidu location SDK and is bound to a
 * lifecycle as an observer. On start it creates and starts a LocationClient when fine location is
 * permitted. Each fix is copied into the public fields, and then the constructor's callback runs.
 * On stop the client is stopped, its listener is removed and the client is dropped.
 */
package com.dramenix.dragonmap.ui.discover.tool.compass;

import android.Manifest;
import android.os.Build;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dramenix.dragonmap.App;

import pub.devrel.easypermissions.EasyPermissions;

public class CompassLocationManager implements LifecycleObserver {
    private LocationClient locationClient;
    private BDAbstractLocationListener locationListener;
    /**
     * Both fields stay 0.0 until the first fix arrives. They are written before the callback runs,
     * so the callback can read them.
     */
    public double latitude;
    public double longitude;

    public CompassLocationManager(Runnable callback) {
        this.locationListener = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                latitude = bdLocation.getLatitude();

                longitude = bdLocation.getLongitude();

                if (callback != null) {
                    callback.run();
                }
            }
        };
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // From Android M, locating starts only when ACCESS_FINE_LOCATION is already granted.
        // Nothing here requests it, so without it no fixes arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
            if (EasyPermissions.hasPermissions(App.getInstance(), perms)) {
                this.startLocating();
            }
        } else {
            this.startLocating();
        }
    }

    public void startLocating() {
        try {
            // 开启定位
            locationClient = new LocationClient(App.getInstance());
            LocationClientOption option = new LocationClientOption();
            // Asks for bd09ll coordinates with a repeating scan span of 5000 ms.
            option.setCoorType("bd09ll");
            option.setScanSpan(5000);
            locationClient.setLocOption(option);
            locationClient.registerLocationListener(this.locationListener);

            locationClient.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // When locating never started, locationClient is null, and the resulting exception is
        // caught and printed like any other failure here.
        try {
            locationClient.stop();
            locationClient.unRegisterLocationListener(this.locationListener);

            locationClient = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
