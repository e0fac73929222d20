// Stand-in for AMap's search SDK RouteBusLineItem: a bus ride (line, boarding and leaving stops,
// stops passed in between).
package com.amap.api.services.route;

public class RouteBusLineItem {
    private final String busLineName;
    private final BusStationItem departureBusStation;
    private final BusStationItem arrivalBusStation;
    private final int passStationNum;

    public RouteBusLineItem(String busLineName, BusStationItem departure, BusStationItem arrival, int passStationNum) {
        this.busLineName = busLineName;
        this.departureBusStation = departure;
        this.arrivalBusStation = arrival;
        this.passStationNum = passStationNum;
    }

    public String getBusLineName() {
        return busLineName;
    }

    public BusStationItem getDepartureBusStation() {
        return departureBusStation;
    }

    public BusStationItem getArrivalBusStation() {
        return arrivalBusStation;
    }

    public int getPassStationNum() {
        return passStationNum;
    }
}
