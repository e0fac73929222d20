package com.selbetor.bdmapnavi.navigation.event;

/**
 * The start or end point of the navigation changed: route tabs plan again.
 */
public class NavigationPointChangedEvent {
}
