// Stand-in for Mapbox Maps SDK v10's TextAnchor.
package com.mapbox.maps.extension.style.layers.properties.generated;

public enum TextAnchor {
    CENTER, LEFT, RIGHT, TOP, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
}
