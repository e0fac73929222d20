/*
 * The only constructor takes all three values at once, and nothing here checks that searchResult
 * is non-null or that the coordinates are in range.
 */
package app.event;

import com.dramenix.dragonmap.model.search.SearchResultItem;

/**
 * Event payload carrying a latitude/longitude and its {@link SearchResultItem}.
 */
public class SearchLocationResult {

    public double latitude;
    public double longitude;
    public SearchResultItem searchResult;

    public SearchLocationResult(final double latitude, final double longitude, final SearchResultItem searchResult) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.searchResult = searchResult;
    }
}
