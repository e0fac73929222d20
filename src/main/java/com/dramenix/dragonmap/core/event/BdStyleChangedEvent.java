package com.dramenix.dragonmap.core.event;

/**
 * Posted by the older map settings after the Baidu map style (standard, satellite, globe) is stored.
 */
public class BdStyleChangedEvent {
}
