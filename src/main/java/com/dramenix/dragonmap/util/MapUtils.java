package com.dramenix.dragonmap.util;

import app.map.CoordinateConverter;
import web.MapWebView;

/**
 * The older 3D planet manager's page helpers: local page URLs and the GPS-to-page coordinate
 * correction.
 */
public class MapUtils {

    public interface LocationCallback {
        void onLocation(double[] lngLat);
    }

    /** A page under the app's assets, e.g. "/moon.html". */
    public static String getAssetUrl(String path) {
        return "file:///android_asset" + path;
    }

    /** Hands on the WGS-84 point converted to GCJ-02, longitude first. */
    public static void correctLocation(MapWebView webView, double longitude, double latitude, LocationCallback callback) {
        callback.onLocation(CoordinateConverter.wgs84ToGcj02(longitude, latitude));
    }
}
