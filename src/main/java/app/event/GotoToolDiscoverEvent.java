package app.event;

/**
 * Asks ToolActivity to show its tool discover page (page 1). Event without payload.
 */
public class GotoToolDiscoverEvent {
}
