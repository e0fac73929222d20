// Stand-in for AMap's search SDK RailwayStationItem: a railway station.
package com.amap.api.services.route;

public class RailwayStationItem {
    private final String name;

    public RailwayStationItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
