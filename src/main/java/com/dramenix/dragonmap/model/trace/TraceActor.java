/*
 * Wraps the short id of whoever made a trace entry and turns it into a drawable and a string
 * resource by name, built from a fixed prefix plus the id. The static helpers give the two known
 * ids and the default, which TraceItem uses to replace unknown ids.
 */
package com.dramenix.dragonmap.model.trace;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.util.base.ResourceUtils;

import java.util.HashSet;
import java.util.Set;

public class TraceActor {
    public static final String ID_PC = "pc";
    public static final String ID_TAXI = "xqc";

    private String id;

    public TraceActor(String id) {
        this.id = id;
    }

    public static Set<String> getAllActorIdSet() {
        // A new set is built on each call, so a caller may change it without affecting others.
        Set<String> set = new HashSet<>();
        set.add(ID_TAXI);
        set.add(ID_PC);
        return set;
    }

    public static String getDefaultActorId() {
        return ID_TAXI;
    }

    public String getId() {
        return id;
    }

    public int getImageResId() {
        // For example, id "pc" looks up the drawable named "ic_trace_actor_pc" in the app's own
        // package.
        return ResourceUtils.getIdentifier(App.getInstance().getResources(), "drawable",
                App.getInstance().getPackageName(), "ic_trace_actor_" + id);
    }

    public String getName() {
        int strId = ResourceUtils.getIdentifier(App.getInstance().getResources(), "string",
                App.getInstance().getPackageName(), "trace_actor_" + id);
        return App.getInstance().getResources().getString(strId);
    }
}
