package app.event;

/**
 * Holds a single text value.
 */
public class PathHolder {

    /**
     * Public and mutable; the constructor stores null or empty text unchecked.
     */
    public String text;

    public PathHolder(final String text) {
        this.text = text;
    }
}
