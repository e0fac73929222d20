package com.selbetor.bdmapnavi.navigation.event;

import android.view.ViewGroup;

/**
 * No destination was given: the container where one can be entered.
 */
public class DestinationInputEvent {
    public final ViewGroup container;

    public DestinationInputEvent(ViewGroup container) {
        this.container = container;
    }
}
