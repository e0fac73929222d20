package app.watermark.model;

/**
 * Where a layer goes on the base image: x and y as fractions of its width and height (0 to 1),
 * and the rotation in degrees. Tiled layers use only the rotation.
 */
public class Position {
    private double x;
    private double y;
    private double rotation;

    public Position() {
    }

    public Position(double x, double y, double rotation) {
        this.x = x;
        this.y = y;
        this.rotation = rotation;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getRotation() {
        return rotation;
    }

    public Position setX(double x) {
        this.x = x;
        return this;
    }

    public Position setY(double y) {
        this.y = y;
        return this;
    }

    public Position setRotation(double rotation) {
        this.rotation = rotation;
        return this;
    }
}
