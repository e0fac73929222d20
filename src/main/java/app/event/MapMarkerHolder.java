package app.event;

import com.dramenix.dragonmap.model.online.MapMarker;

/**
 * Event payload carrying a single {@link MapMarker}.
 */
public class MapMarkerHolder {

    /**
     * Public and mutable; a null marker is stored without any check.
     */
    public MapMarker marker;

    public MapMarkerHolder(final MapMarker marker) {
        this.marker = marker;
    }
}
