package com.dramenix.dragonmap.model.city;

import java.util.List;

/**
 * One region: its code and name, its facts (key/value pairs) and its child regions. Read-only;
 * the fields are filled from JSON.
 */
public class CityInfo {

    private String code;
    private String name;
    private List<CityPropertyInfo> propertyList;
    private List<CityInfo> children;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<CityPropertyInfo> getPropertyList() {
        return propertyList;
    }

    public List<CityInfo> getChildren() {
        return children;
    }
}
