package app.event;

/**
 * Posted by the map settings after the Mapbox style is changed and stored.
 */
public class MapStyleChangedEvent {
}
