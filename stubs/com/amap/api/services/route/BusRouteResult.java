// Stand-in for AMap's search SDK BusRouteResult: the bus paths found.
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class BusRouteResult {
    private List<BusPath> paths = new ArrayList<>();

    public List<BusPath> getPaths() {
        return paths;
    }

    public void setPaths(List<BusPath> paths) {
        this.paths = paths;
    }
}
