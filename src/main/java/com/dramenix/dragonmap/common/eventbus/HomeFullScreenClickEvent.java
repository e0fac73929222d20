/*
 * Field-less event object; receivers can only react to its type.
 */
package com.dramenix.dragonmap.common.eventbus;

public class HomeFullScreenClickEvent {

    public HomeFullScreenClickEvent() {
    }
}
