package com.dramenix.dragonmap.core.event;

/**
 * Posted by OrbitTracker when the Baidu track service has answered the stop of a trip's trace.
 */
public class BdTraceStopEvent {
    public final boolean success;

    public BdTraceStopEvent(boolean success) {
        this.success = success;
    }
}
