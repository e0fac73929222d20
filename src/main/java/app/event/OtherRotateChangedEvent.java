package app.event;

/**
 * Posted by the map settings after rotation of the custom tile source map is turned on or off.
 */
public class OtherRotateChangedEvent {
}
