package app.event;

/**
 * Holds a single text value.
 */
public class MessageHolder {

    /**
     * Public and mutable; the constructor stores null or empty text unchecked.
     */
    public String text;

    public MessageHolder(final String text) {
        this.text = text;
    }
}
