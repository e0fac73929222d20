package app.watermark.model;

import android.graphics.Color;

/**
 * A text sticker: the text (lines split by "\n"), its colour, size in px, alpha (0 to 255) and the
 * margin in px kept around it, which spaces the copies when the sticker is tiled.
 */
public class Sticker {
    private String text;
    private int textColor = Color.WHITE;
    private int textSize = 36;
    private int alpha = 255;
    private int margin;
    private Position position = new Position();

    public Sticker(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getMargin() {
        return margin;
    }

    public Position getPosition() {
        return position;
    }

    public Sticker setText(String text) {
        this.text = text;
        return this;
    }

    public Sticker setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public Sticker setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public Sticker setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public Sticker setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    public Sticker setPosition(Position position) {
        this.position = position;
        return this;
    }
}
