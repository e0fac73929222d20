/*
 * One ad unit in a placement: its id, platform name and priority. Units with higher priority are
 * tried first.
 */
package com.dramenix.ads.core.model.config;

public class AdUnit {

    private String id;
    private String platform;
    private int priority;

    public int getPriority() {
        return priority;
    }

    public String getPlatform() {
        return platform;
    }

    public String getId() {
        return id;
    }
}
