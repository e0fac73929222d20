/*
 * Holds X and Y integers, a Date string and a list of BdJJTimeLine entries, all read through
 * getters.
 */
package com.dramenix.dragonmap.model.jj;

import java.util.List;

public class BdJJ {

    private int X, Y;
    private String Date;
    private List<BdJJTimeLine> TimeLine;

    public String getDate() {
        return Date;
    }

    public List<BdJJTimeLine> getTimeLine() {
        return TimeLine;
    }

    public int getX() {
        return X;
    }

    public int getY() {
        return Y;
    }
}
