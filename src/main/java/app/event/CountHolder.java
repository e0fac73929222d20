package app.event;

/**
 * Holds a single integer value.
 */
public class CountHolder {

    /**
     * No range check; negative and zero values are kept as given.
     */
    public int value;

    public CountHolder(final int value) {
        this.value = value;
    }
}
