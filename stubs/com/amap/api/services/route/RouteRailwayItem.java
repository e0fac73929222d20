// Stand-in for AMap's search SDK RouteRailwayItem: a train ride.
package com.amap.api.services.route;

public class RouteRailwayItem {
    private final String name;
    private final RailwayStationItem departurestop;
    private final RailwayStationItem arrivalstop;

    public RouteRailwayItem(String name, RailwayStationItem departurestop, RailwayStationItem arrivalstop) {
        this.name = name;
        this.departurestop = departurestop;
        this.arrivalstop = arrivalstop;
    }

    public String getName() {
        return name;
    }

    public RailwayStationItem getDeparturestop() {
        return departurestop;
    }

    public RailwayStationItem getArrivalstop() {
        return arrivalstop;
    }
}
