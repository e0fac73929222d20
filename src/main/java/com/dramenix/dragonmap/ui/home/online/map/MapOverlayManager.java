package com.dramenix.dragonmap.ui.home.online.map;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;

/**
 * The Mapbox manager's ruler: while started, map taps add measuring points; undo takes the last
 * one back and redo puts it again; close ends the measuring and drops the points.
 */
public class MapOverlayManager {
    private final List<LatLng> points = new ArrayList<>();
    private final List<LatLng> undone = new ArrayList<>();
    private boolean measuring;

    public MapOverlayManager(MapView mapView, MapboxMap mapboxMap) {
    }

    public void start() {
        measuring = true;
    }

    public void close() {
        measuring = false;
        points.clear();
        undone.clear();
    }

    /** Takes the tap as a point while measuring; returns whether it did. */
    public boolean handleMapClick(LatLng point) {
        if (!measuring) {
            return false;
        }
        points.add(point);
        undone.clear();
        return true;
    }

    public void undo() {
        if (!points.isEmpty()) {
            undone.add(points.remove(points.size() - 1));
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            points.add(undone.remove(undone.size() - 1));
        }
    }

    public int getPointCount() {
        return points.size();
    }
}
