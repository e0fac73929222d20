// Stand-in for the Baidu Trace SDK's LBSTraceClient (not served; Baidu's track service): while
// gathering it keeps the Baidu location stand-in's fixes as the entity's track points (in memory,
// for the process), and answers the distance and history queries over them. Answers come later on
// the main thread, as the service's would.
package com.baidu.trace;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.trace.api.track.DistanceRequest;
import com.baidu.trace.api.track.DistanceResponse;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.SortType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LBSTraceClient {
    private static final Map<String, List<TrackPoint>> tracks = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationClient gatherer;
    private Trace trace;

    public LBSTraceClient(Context context) {
        gatherer = new LocationClient(context);
        gatherer.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation l) {
                points(trace.entityName).add(new TrackPoint(l.getLatitude(), l.getLongitude(), System.currentTimeMillis() / 1000));
            }
        });
    }

    private static synchronized List<TrackPoint> points(String entity) {
        List<TrackPoint> list = tracks.get(entity);
        if (list == null) {
            tracks.put(entity, list = new ArrayList<>());
        }
        return list;
    }

    private static List<TrackPoint> between(String entity, long start, long end) {
        List<TrackPoint> in = new ArrayList<>();
        for (TrackPoint p : points(entity)) {
            if (p.time >= start && p.time <= end) {
                in.add(p);
            }
        }
        return in;
    }

    public void startTrace(Trace trace, OnTraceListener listener) {
        this.trace = trace;
        // Always answers success (0) in this stub, whatever the trace holds; the service can
        // refuse a start.
        handler.post(() -> listener.onStartTraceCallback(0, "成功"));
    }

    public void startGather(OnTraceListener listener) {
        gatherer.start();
        handler.post(() -> listener.onStartGatherCallback(0, "成功"));
    }

    public void stopGather(OnTraceListener listener) {
        gatherer.stop();
        handler.post(() -> listener.onStopGatherCallback(0, "成功"));
    }

    public void stopTrace(Trace trace, OnTraceListener listener) {
        gatherer.stop();
        handler.post(() -> listener.onStopTraceCallback(0, "成功"));
    }

    public void queryDistance(DistanceRequest request, OnTrackListener listener) {
        List<TrackPoint> in = between(request.entityName, request.startTime, request.endTime);
        // Sums straight-line metres between consecutive kept points: fixes A, B and C give AB plus
        // BC. Nothing is denoised or bound to roads, as the service can do.
        double distance = 0;
        float[] result = new float[1];
        for (int i = 1; i < in.size(); i++) {
            Location.distanceBetween(in.get(i - 1).lat, in.get(i - 1).lng, in.get(i).lat, in.get(i).lng, result);
            distance += result[0];
        }
        DistanceResponse response = new DistanceResponse(distance);
        handler.post(() -> listener.onDistanceCallback(response));
    }

    public void queryHistoryTrack(HistoryTrackRequest request, OnTrackListener listener) {
        List<TrackPoint> in = between(request.entityName, request.startTime, request.endTime);
        if (request.sortType == SortType.desc) {
            Collections.reverse(in);
        }
        // Only the first pageSize points come back; this stub gives no way to reach later pages.
        HistoryTrackResponse response = new HistoryTrackResponse(in.subList(0, Math.min(in.size(), request.pageSize)));
        handler.post(() -> listener.onHistoryTrackCallback(response));
    }

    public void clear() {
        gatherer.stop();
        handler.removeCallbacksAndMessages(null);
    }
}
