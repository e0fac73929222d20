// Stand-in for the Baidu Trace SDK's DistanceRequest (not served): an entity and a time span
// (seconds since the epoch).
package com.baidu.trace.api.track;

public class DistanceRequest {
    public String entityName;
    public long startTime, endTime;

    public DistanceRequest(int tag, long serviceId, String entityName) {
        this.entityName = entityName;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
