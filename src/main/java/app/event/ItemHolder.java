package app.event;

import item.Item;

/**
 * Event payload carrying a single {@link Item}.
 */
public class ItemHolder {

    /**
     * Public and mutable; a null item is stored without any check.
     */
    public Item item;

    public ItemHolder(final Item item) {
        this.item = item;
    }
}
