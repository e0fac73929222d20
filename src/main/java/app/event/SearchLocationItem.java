/*
 * Plain mutable value type with two constructors: the coordinate-only one leaves searchResult
 * null, while the three-argument one sets all fields.
 */
package app.event;

import com.dramenix.dragonmap.model.search.SearchResultItem;

/**
 * Carries a lat/lng coordinate and an optional {@link SearchResultItem}.
 */
public class SearchLocationItem {

    public double latitude;
    public double longitude;
    /**
     * Null whenever the two-argument constructor was used, so readers must check before use.
     */
    public SearchResultItem searchResult;

    public SearchLocationItem(final double latitude, final double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public SearchLocationItem(final double latitude, final double longitude, final SearchResultItem searchResult) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.searchResult = searchResult;
    }
}
