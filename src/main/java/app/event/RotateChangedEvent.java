package app.event;

/**
 * Posted by the map settings after Mapbox rotation is turned on or off and stored.
 */
public class RotateChangedEvent {
}
