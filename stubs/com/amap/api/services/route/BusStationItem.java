// Stand-in for AMap's search SDK BusStationItem: a bus stop.
package com.amap.api.services.route;

public class BusStationItem {
    private final String busStationName;

    public BusStationItem(String busStationName) {
        this.busStationName = busStationName;
    }

    public String getBusStationName() {
        return busStationName;
    }
}
