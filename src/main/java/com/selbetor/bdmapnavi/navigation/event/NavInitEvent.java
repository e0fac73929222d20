package com.selbetor.bdmapnavi.navigation.event;

/**
 * The Baidu navigation engine finished initialising.
 */
public class NavInitEvent {
}
