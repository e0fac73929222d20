// Stand-in for the Umeng analytics SDK class of the same name (its servers cannot be reached here): it keeps what it is given in memory so a run can read it.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    /** One event as the app sent it. */
    public static final class Event {
        public final String id;
        public final Map<String, Object> params;

        Event(String id, Map<String, Object> params) {
            this.id = id;
            this.params = params;
        }

        @Override
        public String toString() {
            return id + params;
        }
    }

    private static final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    private static PageMode pageMode = PageMode.AUTO;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static PageMode getPageCollectionMode() {
        return pageMode;
    }

    public static void onEvent(Context context, String eventId) {
        events.add(new Event(eventId, new HashMap<>()));
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {
        events.add(new Event(eventId, params == null ? new HashMap<>() : new HashMap<>(params)));
    }

    /** The events kept so far, oldest first. */
    public static List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static void clearEvents() {
        events.clear();
    }
}
