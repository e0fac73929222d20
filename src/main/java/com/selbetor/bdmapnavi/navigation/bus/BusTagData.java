package com.selbetor.bdmapnavi.navigation.bus;

/**
 * One tag of a transit route card: the line's title and the ordinal of its step type.
 */
public class BusTagData {
    private int stepType;
    private String title;

    public int getStepType() {
        return stepType;
    }

    public void setStepType(int stepType) {
        this.stepType = stepType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
