package com.dramenix.dragonmap.core.event;

/**
 * Posted by the older Baidu search page to outline a district (city or district name) on the
 * Baidu map manager.
 */
public class DistrictSearchEvent {
    public final String keyword;

    public DistrictSearchEvent(String keyword) {
        this.keyword = keyword;
    }
}
