// Stand-in for Mapbox Maps SDK v10's TextJustify.
package com.mapbox.maps.extension.style.layers.properties.generated;

public enum TextJustify {
    AUTO, LEFT, CENTER, RIGHT
}
