/*
 * Groups the city summaries for all areas with one CityInfo entry, read through getters only.
 */
package com.dramenix.dragonmap.model.city;

import java.util.List;

public class CityLocalData {

    private List<CitySummaryInfo> allArea;
    private CityInfo china;

    public List<CitySummaryInfo> getAllArea() {
        return allArea;
    }

    public CityInfo getChina() {
        return china;
    }
}
