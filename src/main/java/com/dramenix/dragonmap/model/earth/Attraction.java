/*
 * Named group of AttractionItem entries, read through getters; the list stays null when never
 * filled.
 */
package com.dramenix.dragonmap.model.earth;

import java.util.List;

public class Attraction {

    private String name;

    private List<AttractionItem> itemList;

    public List<AttractionItem> getItemList() {
        return itemList;
    }

    public String getName() {
        return name;
    }
}
