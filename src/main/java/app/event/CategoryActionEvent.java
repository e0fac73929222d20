package app.event;

/**
 * Asks the saved-shapes screen to delete this (empty) shape category.
 */
public class CategoryActionEvent {
    public String category;

    public CategoryActionEvent(String category) {
        this.category = category;
    }
}
