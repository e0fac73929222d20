/*
 * Pairs an ID string with a TimeLine string, both exposed read-only.
 */
package com.dramenix.dragonmap.model.jj;

public class BdJJTimeLine {

    private String ID;
    private String TimeLine;

    public String getID() {
        return ID;
    }

    public String getTimeLine() {
        return TimeLine;
    }
}
