// Stand-in for the Baidu Trace SDK's HistoryTrackResponse (not served): a track's points.
package com.baidu.trace.api.track;

import java.util.List;

public class HistoryTrackResponse {
    private final List<TrackPoint> points;

    public HistoryTrackResponse(List<TrackPoint> points) {
        this.points = points;
    }

    public int getStatus() {
        return 0;
    }

    public int getTotal() {
        return points.size();
    }

    public List<TrackPoint> getTrackPoints() {
        return points;
    }
}
