package app.event;

/**
 * Posted when a search result is chosen; the search screen closes.
 */
public class SearchResultClickEvent {
}
