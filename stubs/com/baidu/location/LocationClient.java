// Stand-in for the Baidu Location SDK's LocationClient (not served; a device/vendor service):
// keeps its option, listeners and started state; no fix ever arrives unless a test hands one to
// the started clients with deliverTestLocation.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final List<LocationClient> started = new ArrayList<>();
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option;
    private boolean isStarted;

    public LocationClient(Context context) {
    }

    /** Test hook: hands the fix to the listeners of every started client. */
    public static void deliverTestLocation(BDLocation location) {
        for (LocationClient client : new ArrayList<>(started)) {
            for (BDAbstractLocationListener listener : new ArrayList<>(client.listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!isStarted) {
            isStarted = true;
            started.add(this);
        }
    }

    public void stop() {
        isStarted = false;
        started.remove(this);
    }

    public boolean isStarted() {
        return isStarted;
    }

    public int requestLocation() {
        return isStarted ? 0 : 1;
    }
}
