package com.selbetor.bdmapnavi.navigation.event;

/**
 * Navigation reached its destination (or was left): the navigation screen closes.
 */
public class ArriveDestEvent {
}
