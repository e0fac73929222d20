/*
 * Top-level holder for the list of Attraction groups, read through one getter.
 */
package com.dramenix.dragonmap.model.earth;

import java.util.List;

public class AttractionsData {

    private List<Attraction> attractionList;

    public List<Attraction> getAttractionList() {
        return attractionList;
    }
}
