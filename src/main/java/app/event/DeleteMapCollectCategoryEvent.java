package app.event;

/**
 * Asks the saved-places screen to delete this (empty) category.
 */
public class DeleteMapCollectCategoryEvent {
    public String category;

    public DeleteMapCollectCategoryEvent(String category) {
        this.category = category;
    }
}
