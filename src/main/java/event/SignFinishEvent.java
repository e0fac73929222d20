package event;

/**
 * Posted when the daily sign-in has been claimed; the sign-in countdowns refresh on it.
 */
public class SignFinishEvent {
}
