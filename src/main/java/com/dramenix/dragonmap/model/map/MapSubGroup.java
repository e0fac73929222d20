/*
 * Holds a group of map items with an id and a group name; only getters exist, and no constructor
 * or setter assigns the fields.
 */
package com.dramenix.dragonmap.model.map;

import java.util.List;

public class MapSubGroup {

    private String id;
    private String groupName;
    private List<MapItem> mapList;

    public String getGroupName() {
        return groupName;
    }

    public List<MapItem> getMapList() {
        return mapList;
    }

    public String getId() {
        return id;
    }
}
