package app.event;

import com.dramenix.dragonmap.model.gossip.GossipImage;

/**
 * Event payload carrying a single {@link GossipImage}.
 */
public class GossipImageHolder {

    /**
     * Public and mutable; a null image is stored without any check.
     */
    public GossipImage image;

    public GossipImageHolder(final GossipImage image) {
        this.image = image;
    }
}
