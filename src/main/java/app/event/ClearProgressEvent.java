package app.event;

/**
 * Posted when the user confirms clearing the quiz progress; each quiz page clears its saved
 * progress and shows its first question again.
 */
public class ClearProgressEvent {
}
