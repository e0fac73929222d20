/*
 * Holds a named group of MapItem entries with an id. The group counts as CY only when its id
 * equals CY_MAP_ID, and as LY otherwise, including when the id is null.
 */
package com.dramenix.dragonmap.model.map;

import java.util.List;

public class MapGroup {

    public static final String CY_MAP_ID = "11fbf8ee61085fb98a103dcce5a1de06";

    private String groupName;

    private String id;

    private List<MapItem> mapList;

    public String getGroupName() {
        return groupName;
    }

    public String getId() {
        return id;
    }

    public List<MapItem> getMapList() {
        return mapList;
    }

    public boolean isCYMap() {
        return CY_MAP_ID.equals(id);
    }

    public boolean isLYMap() {
        return !CY_MAP_ID.equals(id);
    }
}
