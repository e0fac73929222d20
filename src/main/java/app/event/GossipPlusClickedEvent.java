package app.event;

/**
 * Posted when the add item of the compass-dial list is tapped: choose camera or gallery.
 */
public class GossipPlusClickedEvent {
}
