// Stand-in for Mapbox Maps SDK v10's PointAnnotation: keeps the options it was made from.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;
import com.mapbox.maps.plugin.annotation.Annotation;

public class PointAnnotation extends Annotation {
    private Point point;
    private String iconImage;
    private String textField;
    private Double symbolSortKey;

    /**
     * Only the point, icon, text and sort key are kept, unlike the SDK's annotation, which also
     * carries the text style options.
     */
    PointAnnotation(PointAnnotationOptions options) {
        this.point = options.getPoint();
        this.iconImage = options.getIconImage();
        this.textField = options.getTextField();
        this.symbolSortKey = options.getSymbolSortKey();
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public String getIconImage() {
        return iconImage;
    }

    public String getTextField() {
        return textField;
    }

    public void setTextField(String textField) {
        this.textField = textField;
    }

    public Double getSymbolSortKey() {
        return symbolSortKey;
    }
}
