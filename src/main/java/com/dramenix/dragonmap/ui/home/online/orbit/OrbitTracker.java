/*
 * Drives one trip recording against the Baidu track client, held by a lazily made single instance.
 * start makes a new trip item and Trace and asks the client to start the trace;
 * onStartTraceCallback then starts gathering, and onStartGatherCallback tells the callback. pause
 * and resume stop and restart gathering and call the item's onPause and onContinue. stop ends
 * gathering and the trace, and the trace's stop answer is posted as a BdTraceStopEvent. A
 * main-thread Handler repeats tick every second from start until stop.
 */
package com.dramenix.dragonmap.ui.home.online.orbit;

import android.os.Handler;
import android.os.Looper;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.api.track.DistanceRequest;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.model.OnTraceListener;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.core.event.BdTraceStopEvent;
import com.dramenix.dragonmap.core.location.LocationService;
import com.dramenix.dragonmap.model.orbit.OrbitItem;
import com.dramenix.dragonmap.model.user.UserProxy;

import org.greenrobot.eventbus.EventBus;

/**
 * Records one trip at a time on the Baidu track service (entity = the user's uid): start, pause,
 * resume and stop of its point gathering, the trip's item, and a status line each second.
 */
public class OrbitTracker implements OnTraceListener {

    public interface Callback {
        void onStatusChanged(CharSequence s);

        void onRecordStarted();
    }

    /** The track service the preview queries too. */
    private static final long SERVICE_ID = 229781L;
    private static OrbitTracker instance;
    private final LBSTraceClient client = new LBSTraceClient(App.getInstance());
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so that removeCallbacks in stop finds the runnable that was posted.
     */
    private final Runnable tick = this::tick;
    private Trace trace;
    private OrbitItem orbitItem;
    private boolean recording, paused;
    private Callback callback;

    public static synchronized OrbitTracker getInstance() {
        if (instance == null) {
            instance = new OrbitTracker();
        }
        return instance;
    }

    private static String entity() {
        return UserProxy.getInstance().getUser().getUid();
    }

    public static void queryDistance(long startTime, long stopTime, OnTrackListener listener) {
        DistanceRequest request = new DistanceRequest(1, SERVICE_ID, entity());
        // Times come in as milliseconds and go out as seconds by integer division, e.g. 90,500 ms
        // becomes 90 s.
        request.setStartTime(startTime / 1000);
        request.setEndTime(stopTime / 1000);
        getInstance().client.queryDistance(request, listener);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isPaused() {
        return paused;
    }

    public OrbitItem getOrbitItem() {
        return orbitItem;
    }

    public void start() {
        recording = true;
        paused = false;
        orbitItem = OrbitItem.createInstance(LocationService.getInstance().getLocationInfo().getAddress());
        trace = new Trace(SERVICE_ID, entity());
        client.startTrace(trace, this);
        // Posts the status at once, then tick reschedules itself every 1000 ms.
        tick();
    }

    public void pause() {
        paused = true;
        orbitItem.onPause();
        client.stopGather(this);
    }

    public void resume() {
        paused = false;
        orbitItem.onContinue();
        client.startGather(this);
    }

    /**
     * Ends the trip and asks for a last fix, whose LocationEvent gives the end address.
     */
    public void stop() {
        recording = false;
        paused = false;
        handler.removeCallbacks(tick);
        orbitItem.onPause();
        client.stopGather(this);
        client.stopTrace(trace, this);
        LocationService.getInstance().requestLocation();
    }

    private void tick() {
        if (callback != null) {
            callback.onStatusChanged("已记录 " + orbitItem.getFormatSecondStr());
        }
        // Reposts even when no callback is set, so the loop keeps running until stop removes it.
        handler.postDelayed(tick, 1000);
    }

    @Override
    public void onStartTraceCallback(int status, String message) {
        // The recording check drops a trace-start answer that arrives after stop, so gathering is
        // not started for an ended trip.
        if (status == 0 && recording) {
            client.startGather(this);
        }
    }

    @Override
    public void onStartGatherCallback(int status, String message) {
        if (status == 0 && callback != null) {
            callback.onRecordStarted();
        }
    }

    @Override
    public void onStopGatherCallback(int status, String message) {
    }

    @Override
    public void onStopTraceCallback(int status, String message) {
        // The event is posted for every stop answer; its flag is true only for status 0.
        EventBus.getDefault().post(new BdTraceStopEvent(status == 0));
    }
}
