package app.event;

/**
 * Asks the map to show the saved shapes of this category.
 */
public class CategorySelectedEvent {
    public String category;

    public CategorySelectedEvent(String category) {
        this.category = category;
    }
}
