package com.selbetor.bdmapnavi.navigation.event;

/**
 * The user's position arrived, for the start (isFrom) or the end point, with its city.
 */
public class UserLocationEvent {
    public final double latitude;
    public final double longitude;
    public final boolean isFrom;
    public final String city;

    public UserLocationEvent(double latitude, double longitude, boolean isFrom, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.isFrom = isFrom;
        this.city = city;
    }
}
