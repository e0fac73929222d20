package app.event;

/**
 * Event without payload.
 */
public class ClearEvent {
}
