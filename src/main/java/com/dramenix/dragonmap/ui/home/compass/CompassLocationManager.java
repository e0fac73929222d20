/*
 * Wraps a Baidu LocationClient so location updates run only between ON_START and ON_STOP of the
 * lifecycle it observes, and stores each fix in latitude and longitude before running the caller's
 * Runnable. Callers read the stored values through the getters from inside that Runnable.
 * doRequestLocation can also be called directly, for example after a permission grant; it replaces
 * any running client, so one client at a time delivers to the shared listener.
 */
package com.dramenix.dragonmap.ui.home.compass;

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
    /**
     * Created once and reused, so unRegisterLocationListener gets the same instance that was
     * registered.
     */
    private BDAbstractLocationListener callback;
    /**
     * Both stay 0.0 until the first fix arrives.
     */
    public double latitude, longitude;

    public CompassLocationManager(Runnable listener) {
        callback = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();

                if (listener != null) {
                    listener.run();
                }
            }
        };
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the permission nothing starts here, and updates begin only when
            // doRequestLocation is called later.
            if (EasyPermissions.hasPermissions(App.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                doRequestLocation();
            }
        } else {
            doRequestLocation();
        }
    }

    public void doRequestLocation() {
        try {
            // Stops and unregisters the previous client first, so calling this twice, at ON_START
            // and after a permission grant, does not leave two clients reporting.
            if (locationClient != null) {
                locationClient.stop();
                locationClient.unRegisterLocationListener(callback);
            }
            locationClient = new LocationClient(App.getInstance());
            LocationClientOption option = new LocationClientOption();
            option.setCoorType("bd09ll");
            // Asks for a fix every 5000 ms, so the Runnable fires about every five seconds while
            // started.
            option.setScanSpan(5000);
            locationClient.setLocOption(option);
            locationClient.registerLocationListener(callback);
            locationClient.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        try {
            // When no client was started, locationClient is null here, and the resulting exception
            // is caught and printed like any client error.
            locationClient.stop();
            locationClient.unRegisterLocationListener(callback);
            locationClient = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
