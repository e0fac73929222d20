package app.event;

/**
 * Posted after saved shapes were edited, moved or deleted; every open list page reloads (the category may be null).
 */
public class ReloadMapShapeEvent {
    public String category;

    public ReloadMapShapeEvent(String category) {
        this.category = category;
    }
}
