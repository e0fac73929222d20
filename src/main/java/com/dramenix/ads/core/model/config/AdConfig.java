/*
 * Root of the JSON config that DramenixAdSDK.init parses with Gson: platform parameters plus the
 * placements.
 */
package com.dramenix.ads.core.model.config;

import java.util.List;

public class AdConfig {
    private AdPlatformParams platformParams;
    private List<AdPlacement> placements;

    public AdPlatformParams getPlatformParams() {
        return platformParams;
    }

    public List<AdPlacement> getPlacements() {
        return placements;
    }
}
