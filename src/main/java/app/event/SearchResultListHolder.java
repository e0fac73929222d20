package app.event;

import app.shape.MapShape;

import java.util.List;

/**
 * Event payload carrying a list of {@link MapShape} items.
 */
public class SearchResultListHolder {

    /**
     * Holds the caller's list reference itself, so later changes to that list show here.
     */
    public List<MapShape> results;

    public SearchResultListHolder(final List<MapShape> results) {
        this.results = results;
    }
}
