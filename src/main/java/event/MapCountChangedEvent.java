package event;

/**
 * Posted when downloaded maps or guides were deleted, so the counts shown refresh.
 */
public class MapCountChangedEvent {
}
