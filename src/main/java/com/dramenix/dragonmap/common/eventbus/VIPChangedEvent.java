/*
 * Carries one boolean, isFromCoin, in a public field set by the constructor.
 */
package com.dramenix.dragonmap.common.eventbus;

/**
 * VIP变化时触发该事件
 */

public class VIPChangedEvent {

    public boolean isFromCoin;

    public VIPChangedEvent(boolean isFromCoin) {
        this.isFromCoin = isFromCoin;
    }
}
