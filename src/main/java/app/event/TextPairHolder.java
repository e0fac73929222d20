package app.event;

/**
 * Holds two text fields {@code first} and {@code second}.
 */
public class TextPairHolder {

    /**
     * Both fields are independent and either may be null.
     */
    public String first;
    public String second;

    public TextPairHolder(final String first, final String second) {
        this.first = first;
        this.second = second;
    }
}
