/*
 * One A/B group: the inclusive bucket range it owns and its experiments, looked up by category.
 */
package com.dramenix.dragonmap.common.abtest.model;

import java.util.ArrayList;
import java.util.List;

public class ABTestGroupData {
    private int groupStartNumber;
    private int groupEndNumber;
    private List<ABTestExperimentData> experimentList = new ArrayList<>();

    public boolean getBoolean(String categoryName, String key) {
        ABTestExperimentData abExperiment = getExperimentByCategory(categoryName);
        // A missing category and an unset flag both read as false, so callers can't tell the two
        // apart.
        if (abExperiment != null) {
            return abExperiment.getBoolean(key);
        }
        return false;
    }

    public int getGroupStartNumber() {
        return groupStartNumber;
    }

    public int getGroupEndNumber() {
        return groupEndNumber;
    }

    public List<ABTestExperimentData> getExperimentList() {
        return experimentList;
    }

    private ABTestExperimentData getExperimentByCategory(String category) {
        // A linear scan returns the first experiment whose category matches; a null category or a
        // null list gives null.
        if (experimentList != null && category != null) {
            for (ABTestExperimentData abExperiment : experimentList) {
                if (abExperiment.getCategory().equals(category)) {
                    return abExperiment;
                }
            }
        }
        return null;
    }
}
