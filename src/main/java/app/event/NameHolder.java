package app.event;

/**
 * Holds a single text value.
 */
public class NameHolder {

    /**
     * Public and mutable; the constructor stores null or empty text unchecked.
     */
    public String text;

    public NameHolder(final String text) {
        this.text = text;
    }
}
