package app.event;

/**
 * Holds a single integer value.
 */
public class ProgressHolder {

    /**
     * No range check; values outside any expected range are kept as given.
     */
    public int value;

    public ProgressHolder(final int value) {
        this.value = value;
    }
}
