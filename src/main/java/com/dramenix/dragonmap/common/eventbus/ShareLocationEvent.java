/*
 * Wraps one MapMarker reference in a public field set by the constructor.
 */
package com.dramenix.dragonmap.common.eventbus;

import com.dramenix.dragonmap.model.online.MapMarker;

public class ShareLocationEvent {

    public MapMarker data;

    public ShareLocationEvent(MapMarker data) {
        this.data = data;
    }

}
