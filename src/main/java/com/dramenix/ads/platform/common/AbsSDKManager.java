/*
 * Contract for each platform adapter: init runs once with the app and the params, createAbsAd runs
 * per unit and returns null when the unit is unsupported, and getPlatform gives the adapter's
 * name.
 */
package com.dramenix.ads.platform.common;

import android.app.Application;

import com.dramenix.ads.core.model.config.AdPlacement;
import com.dramenix.ads.core.model.config.AdPlatformParams;
import com.dramenix.ads.core.model.config.AdUnit;
import com.dramenix.ads.core.platform.AbsAd;

public interface AbsSDKManager {

    void init(Application app, AdPlatformParams params);

    AbsAd createAbsAd(AdPlacement placement,AdUnit adUnit);

    String getPlatform();
}
