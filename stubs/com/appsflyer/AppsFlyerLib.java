// Stand-in for the AppsFlyer SDK class of the same name (its servers cannot be reached here): it keeps the events it is given in memory so a run can read them.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** One event as the app sent it. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    /** No attribution can be had here: the listener hears that it failed. */
    public void start(Context context) {
        started = true;
        if (conversionListener != null) {
            conversionListener.onConversionDataFail("no attribution server (stand-in)");
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Event(eventName, eventValues == null ? new HashMap<>() : new HashMap<>(eventValues)));
    }

    public boolean isStarted() {
        return started;
    }

    public String getDevKey() {
        return devKey;
    }

    /** The events kept so far, oldest first. */
    public List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
