/*
 * Holds a named group of guides, and its id decides the group kind by comparison with CY_MAP_ID.
 */
package com.dramenix.dragonmap.model.ly;

import java.util.List;

public class LyGuideGroup {

    public static final String CY_MAP_ID = "11fbf8ee61085fb98a103dcce5a1de06";
    private String groupName;
    private String id;
    private List<LyGuide> mapList;

    public String getGroupName() {
        return groupName;
    }

    public String getId() {
        return id;
    }

    public List<LyGuide> getMapList() {
        return mapList;
    }

    public boolean isCYMap() {
        return CY_MAP_ID.equals(id);
    }

    public boolean isLYMap() {
        // This is the exact complement of isCYMap, so a null id counts as an LY map.
        return !CY_MAP_ID.equals(id);
    }
}
