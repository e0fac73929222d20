// Stand-in for Mapbox Maps SDK v10's PointAnnotationOptions.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor;
import com.mapbox.maps.extension.style.layers.properties.generated.TextJustify;

public class PointAnnotationOptions {
    private Point point;
    private String iconImage;
    private TextAnchor textAnchor;
    private TextJustify textJustify;
    private String textColor;
    private String textHaloColor;
    private Double textHaloWidth;
    private Double textHaloBlur;
    private Double textSize;
    private Double symbolSortKey;
    private String textField;

    public PointAnnotationOptions withPoint(Point point) {
        this.point = point;
        return this;
    }

    public PointAnnotationOptions withIconImage(String iconImage) {
        this.iconImage = iconImage;
        return this;
    }

    /**
     * Text anchor, justify, colour, halo and size are stored with no getter, so the annotation
     * built from these options never gets them, unlike the SDK's.
     */
    public PointAnnotationOptions withTextAnchor(TextAnchor textAnchor) {
        this.textAnchor = textAnchor;
        return this;
    }

    public PointAnnotationOptions withTextJustify(TextJustify textJustify) {
        this.textJustify = textJustify;
        return this;
    }

    public PointAnnotationOptions withTextColor(String textColor) {
        this.textColor = textColor;
        return this;
    }

    public PointAnnotationOptions withTextHaloColor(String textHaloColor) {
        this.textHaloColor = textHaloColor;
        return this;
    }

    public PointAnnotationOptions withTextHaloWidth(double textHaloWidth) {
        this.textHaloWidth = textHaloWidth;
        return this;
    }

    public PointAnnotationOptions withTextHaloBlur(double textHaloBlur) {
        this.textHaloBlur = textHaloBlur;
        return this;
    }

    public PointAnnotationOptions withTextSize(double textSize) {
        this.textSize = textSize;
        return this;
    }

    public PointAnnotationOptions withSymbolSortKey(double symbolSortKey) {
        this.symbolSortKey = symbolSortKey;
        return this;
    }

    public PointAnnotationOptions withTextField(String textField) {
        this.textField = textField;
        return this;
    }

    public void setTextField(String textField) {
        this.textField = textField;
    }

    public Point getPoint() {
        return point;
    }

    public String getIconImage() {
        return iconImage;
    }

    public String getTextField() {
        return textField;
    }

    public Double getSymbolSortKey() {
        return symbolSortKey;
    }
}
