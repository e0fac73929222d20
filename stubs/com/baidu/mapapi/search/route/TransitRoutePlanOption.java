// Stand-in for the Baidu Map SDK's TransitRoutePlanOption (not served): what a route search asks.
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {
    public PlanNode from;
    public PlanNode to;

    public String city;

    public TransitRoutePlanOption city(String city) {
        this.city = city;
        return this;
    }

    public TransitRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public TransitRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }
}
