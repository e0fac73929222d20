package geo;

import android.location.Location;

import java.util.Locale;

import location.LocationResult;

/**
 * The user's location as LocationHelper keeps it (WGS-84). Until a fix arrives it stands at
 * Beijing's Tiananmen, the place the app names when it may not locate the user.
 */
public class LocationInfo {
    /** Tiananmen, Beijing (WGS-84). */
    public static final double DEFAULT_LATITUDE = 39.908823;
    public static final double DEFAULT_LONGITUDE = 116.397470;

    private double latitude = DEFAULT_LATITUDE;
    private double longitude = DEFAULT_LONGITUDE;
    private float accuracy;
    private long time;
    private boolean located;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public long getTime() {
        return time;
    }

    /** True once a real fix has arrived. */
    public boolean isLocated() {
        return located;
    }

    public void update(LocationResult result) {
        latitude = result.getLatitude();
        longitude = result.getLongitude();
        accuracy = result.getAccuracy();
        time = result.getTime();
        located = true;
    }

    /**
     * Distance from here to the point, as "850m" or "12.3km"; "" before the first fix.
     */
    public String getDistanceText(double toLatitude, double toLongitude) {
        if (!located) {
            return "";
        }
        float[] results = new float[1];
        Location.distanceBetween(latitude, longitude, toLatitude, toLongitude, results);
        float meters = results[0];
        if (meters < 1000) {
            return Math.round(meters) + "m";
        }
        return String.format(Locale.US, "%.1fkm", meters / 1000f);
    }
}
