package app.event;

/**
 * Holds a single text value.
 */
public class KeywordHolder {

    /**
     * Public and mutable; the constructor stores null or empty text unchecked.
     */
    public String text;

    public KeywordHolder(final String text) {
        this.text = text;
    }
}
