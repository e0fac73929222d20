package event;

/**
 * Posted by a map source when the map is tapped with no tool open (value 1): the map screen toggles full screen.
 */
public class HomeFullScreenEvent {
    public int value;

    public HomeFullScreenEvent(int value) {
        this.value = value;
    }
}
