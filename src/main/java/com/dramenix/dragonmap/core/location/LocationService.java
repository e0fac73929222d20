package com.dramenix.dragonmap.core.location;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.core.event.LocationEvent;
import com.dramenix.dragonmap.ui.home.online.location.LocationInfo;

import org.greenrobot.eventbus.EventBus;

import app.core.LocationHelper;

/**
 * The older Baidu screens' running location: while started, Baidu location gives a fix (with its
 * address) every few seconds; each fix updates getLocationInfo() and posts LocationEvent. The
 * permission check is app.core.LocationHelper's.
 */
public class LocationService {
    private static LocationService instance;
    private final LocationClient client = new LocationClient(App.getInstance());
    private final LocationInfo locationInfo = new LocationInfo();

    private LocationService() {
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setScanSpan(3000);
        client.setLocOption(option);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                locationInfo.update(location);
                EventBus.getDefault().post(new LocationEvent());
            }
        });
    }

    public static synchronized LocationService getInstance() {
        if (instance == null) {
            instance = new LocationService();
        }
        return instance;
    }

    public static boolean isStarted() {
        return instance != null && instance.client.isStarted();
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    /**
     * Starts the fixes; without the permission it asks for it, and the fragment hands the answer
     * to onRequestPermissionsResult.
     */
    public void requestLocation(Fragment fragment) {
        if (LocationHelper.hasLocationPermission()) {
            client.start();
        } else {
            fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
        }
    }

    /**
     * Asks a started client for a fix now.
     */
    public void requestLocation() {
        client.requestLocation();
    }

    public void stopLocation() {
        client.stop();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            client.start();
        }
    }
}
