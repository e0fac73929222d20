package app.event;

import geo.LocationInfo;

/**
 * Posted by LocationHelper when a requested location fix has arrived.
 */
public class FinishLocationEvent {

    /**
     * The helper's own location object, updated in place by later fixes.
     */
    public final LocationInfo location;

    public FinishLocationEvent(final LocationInfo location) {
        this.location = location;
    }
}
