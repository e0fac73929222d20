// Stand-in for the Baidu Map SDK's BikeNaviLaunchParam (not served): what bike navigation plans.
package com.baidu.mapapi.bikenavi.params;

public class BikeNaviLaunchParam {
    public BikeRouteNodeInfo startNodeInfo;
    public BikeRouteNodeInfo endNodeInfo;

    public BikeNaviLaunchParam startNodeInfo(BikeRouteNodeInfo info) {
        startNodeInfo = info;
        return this;
    }

    public BikeNaviLaunchParam endNodeInfo(BikeRouteNodeInfo info) {
        endNodeInfo = info;
        return this;
    }
}
