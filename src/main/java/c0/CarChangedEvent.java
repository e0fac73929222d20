package c0;

/**
 * The saved navigation cars changed: the car list reloads.
 */
public class CarChangedEvent {
}
