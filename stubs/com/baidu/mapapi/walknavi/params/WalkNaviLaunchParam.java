// Stand-in for the Baidu Map SDK's WalkNaviLaunchParam (not served): what walk navigation plans.
package com.baidu.mapapi.walknavi.params;

public class WalkNaviLaunchParam {
    public WalkRouteNodeInfo startNodeInfo;
    public WalkRouteNodeInfo endNodeInfo;

    public int extraNaviMode;

    public WalkNaviLaunchParam extraNaviMode(int mode) {
        extraNaviMode = mode;
        return this;
    }

    public WalkNaviLaunchParam startNodeInfo(WalkRouteNodeInfo info) {
        startNodeInfo = info;
        return this;
    }

    public WalkNaviLaunchParam endNodeInfo(WalkRouteNodeInfo info) {
        endNodeInfo = info;
        return this;
    }
}
