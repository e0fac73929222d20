/*
 * Reads every value straight from the wrapped Location, so a result built with a null location
 * fails on its first getter.
 */
package location;

import android.location.Location;

/**
 * One location fix (WGS-84).
 */
public class LocationResult {
    private final Location location;

    public LocationResult(Location location) {
        this.location = location;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getAccuracy() {
        return location.getAccuracy();
    }

    public long getTime() {
        return location.getTime();
    }

    public Location getLocation() {
        return location;
    }
}
