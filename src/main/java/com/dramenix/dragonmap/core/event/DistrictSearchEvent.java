package com.dramenix.dragonmap.core.event;

/**
 * Asks the Baidu map to outline a district: posted when a city is picked in the search.
 */
public class DistrictSearchEvent {
    public final String keyword;

    public DistrictSearchEvent(String keyword) {
        this.keyword = keyword;
    }
}
