package event;

/**
 * Posted by the map settings after the map source (Mapbox or custom tiles) is changed and stored.
 */
public class MapSourceChangedEvent {
}
