package app.event;

/**
 * Holds a single text value.
 */
public class TextHolder {

    /**
     * Public and mutable; the constructor stores null or empty text unchecked.
     */
    public String text;

    public TextHolder(final String text) {
        this.text = text;
    }
}
