/*
 * Carries a city's trace items; the list is stored and returned as given, without copying.
 */
package com.dramenix.dragonmap.model.trace;

import java.util.List;

public class TraceCityData {
    private List<TraceItem> traceItemList;

    public List<TraceItem> getTraceItemList() {
        return traceItemList;
    }

    public void setTraceItemList(List<TraceItem> traceItemList) {
        this.traceItemList = traceItemList;
    }
}
