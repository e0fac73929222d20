package com.selbetor.bdmapnavi.navigation.event;

/**
 * The navigation screen was closed.
 */
public class NavStopEvent {
}
