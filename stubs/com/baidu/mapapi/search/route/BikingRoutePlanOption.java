// Stand-in for the Baidu Map SDK's BikingRoutePlanOption (not served): what a route search asks.
package com.baidu.mapapi.search.route;

public class BikingRoutePlanOption {
    public PlanNode from;
    public PlanNode to;

    public int ridingType;

    public BikingRoutePlanOption ridingType(int ridingType) {
        this.ridingType = ridingType;
        return this;
    }

    public BikingRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public BikingRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }
}
