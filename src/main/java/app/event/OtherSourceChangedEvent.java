package app.event;

/**
 * Posted when another custom tile source is chosen (or the chosen one is removed).
 */
public class OtherSourceChangedEvent {
}
