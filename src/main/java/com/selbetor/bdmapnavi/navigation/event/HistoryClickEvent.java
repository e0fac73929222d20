package com.selbetor.bdmapnavi.navigation.event;

/**
 * A place of the navigation history was tapped: it becomes the destination.
 */
public class HistoryClickEvent {
    public final String name;
    public final double latitude;
    public final double longitude;

    public HistoryClickEvent(String name, double latitude, double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
