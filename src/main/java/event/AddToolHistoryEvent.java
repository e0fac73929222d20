package event;

/**
 * Posted by ToolManager when the tool history changes; ToolMainFragment redraws its chips.
 */
public class AddToolHistoryEvent {
    private final int toolId;

    public AddToolHistoryEvent(int toolId) {
        this.toolId = toolId;
    }

    public int getToolId() {
        return toolId;
    }
}
