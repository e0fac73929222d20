/*
 * Holds one key and value string pair, both read-only once filled.
 */
package com.dramenix.dragonmap.model.city;

public class CityPropertyInfo {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
