package app.event;

/**
 * Posted by a map tool (measure, compass dial, elevation) when it closes; the map shows its panel again.
 */
public class PanelClosedEvent {
}
