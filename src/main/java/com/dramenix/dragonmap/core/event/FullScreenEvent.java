package com.dramenix.dragonmap.core.event;

/**
 * Posted by BdjjSettingsDialog when its full-screen switch changes; the new state is in
 * BdjjSettingsDialog.isFullScreen.
 */
public class FullScreenEvent {
}
