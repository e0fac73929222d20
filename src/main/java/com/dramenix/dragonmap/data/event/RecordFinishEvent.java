package com.dramenix.dragonmap.data.event;

/**
 * The trace playback ended, so the recorded video is complete and can be saved.
 */
public class RecordFinishEvent {
}
