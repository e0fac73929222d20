// Stand-in for the Baidu Map SDK's BikingRouteResult (not served): the answer to a route search.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class BikingRouteResult extends SearchResult {
    private List<BikingRouteLine> routeLines = new ArrayList<>();

    public List<BikingRouteLine> getRouteLines() {
        return routeLines;
    }

    public void setRouteLines(List<BikingRouteLine> routeLines) {
        this.routeLines = routeLines;
    }
}
