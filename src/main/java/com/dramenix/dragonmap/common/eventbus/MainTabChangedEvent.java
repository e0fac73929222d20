/*
 * Carries one int tab value in a public field set by the constructor.
 */
package com.dramenix.dragonmap.common.eventbus;

/**
 * 代表标签变换事件
 */

public class MainTabChangedEvent {

    public int tab;

    public MainTabChangedEvent(int tab) {
        this.tab = tab;
    }

}
