package app.event;

/**
 * Posted when the map enters (flag false) or leaves (flag true) full screen; MainActivity hides
 * or shows its bottom bar.
 */
public class MainFullScreenEvent {
    public final boolean flag;

    public MainFullScreenEvent(boolean flag) {
        this.flag = flag;
    }
}
