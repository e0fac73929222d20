/*
 * Immutable pair of a title string and an int limit, both set once in the constructor.
 */
package com.dramenix.dragonmap.model.question;

public class OfficialTitle {
    private String title;
    private int limit;

    public OfficialTitle(String title, int limit) {
        this.title = title;
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public String getTitle() {
        return title;
    }
}
