package com.dramenix.dragonmap.core.event;

/**
 * Posted by BdjjSettingsDialog when another image quality is picked; the pick is in
 * BdjjSettingsDialog.imageQualityId.
 */
public class ImageQualityEvent {
}
