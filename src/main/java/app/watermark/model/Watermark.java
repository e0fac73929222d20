/*
 * Holds the settings of a plain text watermark. Each setter returns the same instance so calls can
 * be chained, and the text is fixed at construction because it has no setter.
 */
package app.watermark.model;

/**
 * A plain text watermark: the text, its size in px, alpha (0 to 255) and position.
 */
public class Watermark {
    private String text;
    /**
     * The size is a double, unlike Sticker's int; a new instance starts at 36 px and fully opaque.
     */
    private double textSize = 36;
    private int alpha = 255;
    private Position position = new Position();

    public Watermark(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public double getTextSize() {
        return textSize;
    }

    public int getAlpha() {
        return alpha;
    }

    public Position getPosition() {
        return position;
    }

    public Watermark setTextSize(double textSize) {
        this.textSize = textSize;
        return this;
    }

    public Watermark setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public Watermark setPosition(Position position) {
        this.position = position;
        return this;
    }
}
