/*
 * Holds the catalogue list of OnlineMap entries and a recently watched list that appendWatchMap
 * keeps in order from oldest to newest.
 */
package com.dramenix.dragonmap.model.online;

import java.util.ArrayList;
import java.util.List;

public class OnlineMapData {

    private List<OnlineMap> fileList;
    private List<OnlineMap> lastWatchList;

    /**
     * Creates the list on first use, drops any entry with the same id, then appends, so [A, B, C]
     * plus B becomes [A, C, B]; there is no size limit, and stored ids must be non-null.
     */
    public void appendWatchMap(OnlineMap onlineMap) {
        if (lastWatchList == null) {
            lastWatchList = new ArrayList<>();
        }

        int index = -1;//是否有相同的

        for (int i = 0; i < lastWatchList.size(); i++) {
            OnlineMap map = lastWatchList.get(i);
            if (map.getId().equals(onlineMap.getId())) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            lastWatchList.remove(index);
        }

        lastWatchList.add(onlineMap);
    }

    public List<OnlineMap> getFileList() {
        return fileList;
    }

    public List<OnlineMap> getLastWatchList() {
        return lastWatchList;
    }

    public void setLastWatchList(List<OnlineMap> lastWatchList) {
        this.lastWatchList = lastWatchList;
    }
}
