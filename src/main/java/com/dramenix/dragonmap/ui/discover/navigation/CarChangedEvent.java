package com.dramenix.dragonmap.ui.discover.navigation;

/**
 * The saved navigation cars changed: the car list reloads.
 */
public class CarChangedEvent {
}
