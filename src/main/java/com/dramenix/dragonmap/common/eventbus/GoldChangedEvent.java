/*
 * Event object with no fields, so its class alone carries the signal.
 */
package com.dramenix.dragonmap.common.eventbus;

/**
 * 代表当前的财富币有了变化
 */

public class GoldChangedEvent {

    public GoldChangedEvent() {

    }
}
