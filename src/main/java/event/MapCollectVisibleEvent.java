package event;

/**
 * Asks the map to show the saved places of this category (the category is stored as the visible one).
 */
public class MapCollectVisibleEvent {
    public String text;

    public MapCollectVisibleEvent(String text) {
        this.text = text;
    }
}
