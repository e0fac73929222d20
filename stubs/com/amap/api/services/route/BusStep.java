// Stand-in for AMap's search SDK BusStep: a walk, bus, railway or taxi leg of a bus path.
package com.amap.api.services.route;

import java.util.List;

public class BusStep {
    private RouteBusWalkItem walk;
    private List<RouteBusLineItem> busLines;
    private RouteRailwayItem railway;
    private TaxiItem taxi;

    public BusStep(RouteBusWalkItem walk, List<RouteBusLineItem> busLines, RouteRailwayItem railway, TaxiItem taxi) {
        this.walk = walk;
        this.busLines = busLines;
        this.railway = railway;
        this.taxi = taxi;
    }

    public RouteBusWalkItem getWalk() {
        return walk;
    }

    public List<RouteBusLineItem> getBusLines() {
        return busLines;
    }

    public RouteRailwayItem getRailway() {
        return railway;
    }

    public TaxiItem getTaxi() {
        return taxi;
    }
}
