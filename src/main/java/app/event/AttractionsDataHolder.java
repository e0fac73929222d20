package app.event;

import com.dramenix.dragonmap.model.earth.AttractionsData;

/**
 * Event payload carrying a single {@link AttractionsData}.
 */
public class AttractionsDataHolder {

    /**
     * Public and mutable; null attractions data is stored without any check.
     */
    public AttractionsData attractions;

    public AttractionsDataHolder(final AttractionsData attractions) {
        this.attractions = attractions;
    }
}
