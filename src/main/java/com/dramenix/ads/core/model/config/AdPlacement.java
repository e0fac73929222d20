package com.dramenix.ads.core.model.config;

import java.util.List;
import java.util.Map;

/**
 * One placement of ad_config.json: the id the app asks for, its ad type (splash, native, reward,
 * interstitial, banner), the ad units that can fill it and optional extras for the ad class.
 * Gson target, so field names must match the JSON keys.
 */
public class AdPlacement {
    private String placementId;
    private String adType;
    private List<AdUnit> idList;
    private Map<String, Object> extras;

    public String getPlacementId() {
        return placementId;
    }

    public String getAdType() {
        return adType;
    }

    public List<AdUnit> getIdList() {
        return idList;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }
}
