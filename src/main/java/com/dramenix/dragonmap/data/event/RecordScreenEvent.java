package com.dramenix.dragonmap.data.event;

/**
 * The screen recorder is ready (success) or failed to start.
 */
public class RecordScreenEvent {
    public final boolean success;

    public RecordScreenEvent(boolean success) {
        this.success = success;
    }
}
