/*
 * Top-level A/B config, holding a list of groups that each own a range of bucket ids.
 */
package com.dramenix.dragonmap.common.abtest.model;

import java.util.ArrayList;
import java.util.List;

public class ABTestData {

    private List<ABTestGroupData> groupList = new ArrayList<>();

    public ABTestGroupData getCurrentABTestGroupData(int groupId) {
        for (ABTestGroupData abTestGroupData : groupList) {
            // Ranges are inclusive and the first match wins, so bucket 4 picks a 0–4 group; with
            // no match the result is null.
            if (groupId >= abTestGroupData.getGroupStartNumber() && groupId <= abTestGroupData.getGroupEndNumber()) {
                return abTestGroupData;
            }
        }
        return null;
    }

}
