package com.dramenix.dragonmap.ui.home.online.location;

import com.baidu.location.BDLocation;

/**
 * The latest Baidu location fix (bd09ll) of core.location.LocationService, with its address.
 * Empty until the first fix arrives.
 */
public class LocationInfo {
    private double latitude;
    private double longitude;
    private String address;
    private boolean located;

    public void update(BDLocation location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        address = location.getAddrStr();
        located = true;
    }

    public boolean isEmpty() {
        return !located;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }
}
