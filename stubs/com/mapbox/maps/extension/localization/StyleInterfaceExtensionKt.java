// Stand-in for Mapbox Maps SDK v10's localization extension: keeps the label language on the style.
package com.mapbox.maps.extension.localization;

import com.mapbox.maps.Style;

import java.util.Locale;

public final class StyleInterfaceExtensionKt {
    private StyleInterfaceExtensionKt() {
    }

    public static void localizeLabels(Style style, Locale locale) {
        style.setLabelLocale(locale);
    }
}
