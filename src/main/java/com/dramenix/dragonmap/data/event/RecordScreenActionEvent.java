package com.dramenix.dragonmap.data.event;

/**
 * Tells the screen recorder what to do: 1 start recording, 3 stop recording.
 */
public class RecordScreenActionEvent {
    public final int action;

    public RecordScreenActionEvent(int action) {
        this.action = action;
    }
}
