/*
 * One experiment: a category name and a map of raw values, read through typed getters that fall
 * back to a default when the key is missing or the value has the wrong type.
 */
package com.dramenix.dragonmap.common.abtest.model;

import java.util.List;
import java.util.Map;

public class ABTestExperimentData {
    private String category;
    private Map<String,Object> data;

    public String getCategory() {
        return category;
    }

    public boolean getBoolean(String key) {
        Object value = data.get(key);
        // A stored "true" string is not a Boolean, so it reads as false.
        if (value!=null && value instanceof Boolean) {
            return (boolean) value;
        }
        return false;
    }

    public String getString(String key) {
        Object value = data.get(key);
        if (value!=null && value instanceof String) {
            return (String) value;
        }
        return null;
    }

    public double getDouble(String key) {
        Object value = data.get(key);
        // Any Number is accepted, so an Integer 3 reads as 3.0; anything else gives 0.
        if (value!=null && value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return 0;
    }

    public List getArray(String key) {
        Object value = data.get(key);
        if (value!=null && value instanceof List) {
            return (List) value;
        }
        return null;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
