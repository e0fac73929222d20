// Stand-in for AMap's search SDK WalkStep: one instruction of a walk.
package com.amap.api.services.route;

public class WalkStep {
    private final String assistantAction;

    public WalkStep(String assistantAction) {
        this.assistantAction = assistantAction;
    }

    public String getAssistantAction() {
        return assistantAction;
    }
}
