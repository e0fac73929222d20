/*
 * Describes a city by code and name plus its parent CityInfo, exposed through getters only.
 */
package com.dramenix.dragonmap.model.city;

public class CitySummaryInfo {

    private String code;
    private String name;
    private CityInfo parent;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public CityInfo getParent() {
        return parent;
    }
}
