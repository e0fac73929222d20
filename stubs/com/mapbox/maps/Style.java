// Stand-in for Mapbox Maps SDK v10 (com.mapbox.maps.Style): keeps its URI, the images added to it,
// the label language and, for a style built with the style extension, that extension.
package com.mapbox.maps;

import android.graphics.Bitmap;

import com.mapbox.maps.extension.style.StyleContract;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Style {

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    private final String styleURI;
    private final StyleContract.StyleExtension styleExtension;
    private final Map<String, Bitmap> images = new HashMap<>();
    private Locale labelLocale;

    Style(String styleURI) {
        this.styleURI = styleURI;
        this.styleExtension = null;
    }

    Style(StyleContract.StyleExtension styleExtension) {
        this.styleURI = styleExtension.getStyleUri();
        this.styleExtension = styleExtension;
    }

    public String getStyleURI() {
        return styleURI;
    }

    public StyleContract.StyleExtension getStyleExtension() {
        return styleExtension;
    }

    public void addImage(String imageId, Bitmap bitmap) {
        images.put(imageId, bitmap);
    }

    public Bitmap getStyleImage(String imageId) {
        return images.get(imageId);
    }

    public Locale getLabelLocale() {
        return labelLocale;
    }

    /** Set by the localization extension (StyleInterfaceExtensionKt.localizeLabels). */
    public void setLabelLocale(Locale locale) {
        this.labelLocale = locale;
    }
}
