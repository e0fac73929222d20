// Stand-in for Mapbox Maps SDK v10's SkyType.
package com.mapbox.maps.extension.style.layers.properties.generated;

public enum SkyType {
    GRADIENT, ATMOSPHERE
}
