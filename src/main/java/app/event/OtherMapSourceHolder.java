package app.event;

import com.dramenix.dragonmap.model.online.OtherMapSource;

/**
 * Event payload carrying a single {@code OtherMapSource}.
 */
public class OtherMapSourceHolder {

    /**
     * Public and mutable; a null source is stored without any check.
     */
    public OtherMapSource source;

    public OtherMapSourceHolder(final OtherMapSource source) {
        this.source = source;
    }
}
