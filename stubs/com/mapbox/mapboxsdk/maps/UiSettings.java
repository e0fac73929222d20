// Stand-in for Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.maps.UiSettings): keeps the settings given.
package com.mapbox.mapboxsdk.maps;

/**
 * Settings are only stored: nothing here moves, tints or hides the compass, logo or attribution as
 * the SDK does.
 */
public final class UiSettings {
    private boolean rotateGesturesEnabled = true;
    private boolean compassEnabled = true;
    private int attributionTintColor;
    private int attributionGravity;
    private int logoGravity;
    private final int[] attributionMargins = new int[4];
    private final int[] logoMargins = new int[4];
    private final int[] compassMargins = new int[4];

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassMargins(int left, int top, int right, int bottom) {
        set(compassMargins, left, top, right, bottom);
    }

    public void setAttributionTintColor(int color) {
        attributionTintColor = color;
    }

    public void setAttributionGravity(int gravity) {
        attributionGravity = gravity;
    }

    public void setAttributionMargins(int left, int top, int right, int bottom) {
        set(attributionMargins, left, top, right, bottom);
    }

    public void setLogoGravity(int gravity) {
        logoGravity = gravity;
    }

    public void setLogoMargins(int left, int top, int right, int bottom) {
        set(logoMargins, left, top, right, bottom);
    }

    private static void set(int[] m, int left, int top, int right, int bottom) {
        m[0] = left;
        m[1] = top;
        m[2] = right;
        m[3] = bottom;
    }
}
