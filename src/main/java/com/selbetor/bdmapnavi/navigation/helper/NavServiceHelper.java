package com.selbetor.bdmapnavi.navigation.helper;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.selbetor.bdmapnavi.navigation.event.UserLocationEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Finds the user's position for the navigation screens with Baidu's location client (bd09ll, with
 * the city) and posts it once as a UserLocationEvent for the start (isFrom) or the end point.
 */
public class NavServiceHelper {
    private static LocationClient client;

    /**
     * Locates at once when the location permission is granted, else asks for it; the activity's
     * onRequestPermissionsResult calls startLocation after a grant.
     */
    public static void requestLocation(boolean isFrom, Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startLocation(isFrom, activity.getApplication());
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    public static void startLocation(boolean isFrom, Application app) {
        start(isFrom, app);
    }

    /** Starts one fix; the first fix is posted, then the client stops. */
    public static void start(final boolean isFrom, Application app) {
        release();
        client = new LocationClient(app);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setScanSpan(0);
        client.setLocOption(option);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
                        && location.getLocType() != BDLocation.TypeNetWorkLocation)) {
                    return;
                }
                release();
                EventBus.getDefault().post(new UserLocationEvent(location.getLatitude(), location.getLongitude(),
                        isFrom, location.getCity()));
            }
        });
        client.start();
    }

    public static void release() {
        if (client != null) {
            client.stop();
            client = null;
        }
    }
}
