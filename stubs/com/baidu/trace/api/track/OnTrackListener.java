// Stand-in for the Baidu Trace SDK's OnTrackListener (not served): answers of the track queries.
package com.baidu.trace.api.track;

public abstract class OnTrackListener {
    public void onDistanceCallback(DistanceResponse response) {
    }

    public void onHistoryTrackCallback(HistoryTrackResponse response) {
    }
}
