/*
 * Holds a group name and its list of PanoramicMap entries, exposed through getters only.
 */
package com.dramenix.dragonmap.model.panoramic;

import java.util.List;

public class PanoramicMapGroup {

    private String groupName;

    private List<PanoramicMap> mapList;

    public String getGroupName() {
        return groupName;
    }

    public List<PanoramicMap> getMapList() {
        return mapList;
    }

}
