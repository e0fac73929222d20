/*
 * Event object without fields or logic; the class itself is the signal.
 */
package com.dramenix.dragonmap.common.eventbus;

/**
 * 当观看完视频之后触发该事件
 */

public class WatchVideoFinishEvent {

    public WatchVideoFinishEvent() {

    }
}
