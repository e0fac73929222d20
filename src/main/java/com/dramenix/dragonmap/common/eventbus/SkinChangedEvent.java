/*
 * Empty event object with no state; only its class is meaningful.
 */
package com.dramenix.dragonmap.common.eventbus;

/**
 * 代表皮肤发生切换了
 */

public class SkinChangedEvent {

    public SkinChangedEvent() {

    }
}
