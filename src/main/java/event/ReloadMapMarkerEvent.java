package event;

/**
 * Posted after saved places were moved or deleted; every open list page reloads its category.
 */
public class ReloadMapMarkerEvent {
    public String category;

    public ReloadMapMarkerEvent(String category) {
        this.category = category;
    }
}
