package event;

/**
 * Posted by the map settings after the globe view is turned on or off and stored.
 */
public class MapboxEarthChangedEvent {
}
