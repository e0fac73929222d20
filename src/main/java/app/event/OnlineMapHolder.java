package app.event;

import com.dramenix.dragonmap.model.online.OnlineMap;

/**
 * Event payload carrying a single {@link OnlineMap}.
 */
public class OnlineMapHolder {

    /**
     * Public and mutable; a null map is stored without any check.
     */
    public OnlineMap map;

    public OnlineMapHolder(final OnlineMap map) {
        this.map = map;
    }
}
