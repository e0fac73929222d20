package app.event;

import com.dramenix.dragonmap.model.online.MapMarker;

import java.util.List;

/**
 * Event payload carrying a list of {@link MapMarker} instances.
 */
public class MapMarkerListHolder {

    /**
     * Holds the caller's list reference itself, so later changes to that list show here.
     */
    public List<MapMarker> markers;

    public MapMarkerListHolder(final List<MapMarker> markers) {
        this.markers = markers;
    }
}
