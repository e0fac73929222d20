package com.dramenix.ads.platform.common;

import android.app.Application;

import com.dramenix.ads.model.config.AdPlacement;
import com.dramenix.ads.model.config.AdPlatformParams;
import com.dramenix.ads.model.config.AdUnit;

/**
 * Platform entry point created by reflection in AdPlatform, so implementations need a public
 * no-argument constructor.
 */
public interface AbsSDKManager {

    void init(Application app, AdPlatformParams params);

    /**
     * Return null for unsupported ad types, and the unit is skipped.
     */
    AbsAd createAbsAd(AdPlacement placement,AdUnit adUnit);

    String getPlatform();
}
