/*
 * App IDs per platform from the config; ToponPlatform.init passes getToponAppID to ATSDK.init.
 */
package com.dramenix.ads.core.model.config;

public class AdPlatformParams {
    private String toponAppID;
    private String toutiaoAppID;

    public String getToponAppID() {
        return toponAppID;
    }

    public String getToutiaoAppID() {
        return toutiaoAppID;
    }
}
