package com.selbetor.bdmapnavi.navigation.model;

import com.baidu.mapapi.model.LatLng;

/**
 * A start or end point of the navigation: its label and, once known, its coordinates.
 */
public class PlaceInfo {
    private final String name;
    private final LatLng latLng;

    public PlaceInfo(String name, LatLng latLng) {
        this.name = name;
        this.latLng = latLng;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
