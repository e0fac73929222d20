/*
 * Stateless event object: it has no fields and its constructor does nothing.
 */
package com.dramenix.dragonmap.common.eventbus;

public class UpdateMapMarkerEvent {

    public UpdateMapMarkerEvent() {

    }
}
