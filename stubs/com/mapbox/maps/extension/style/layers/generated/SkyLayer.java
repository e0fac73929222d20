// Stand-in for Mapbox Maps SDK v10's SkyLayer: keeps its id and sky type.
package com.mapbox.maps.extension.style.layers.generated;

import com.mapbox.maps.extension.style.layers.properties.generated.SkyType;

public class SkyLayer {
    private final String layerId;
    private SkyType skyType;

    public SkyLayer(String layerId) {
        this.layerId = layerId;
    }

    public String getLayerId() {
        return layerId;
    }

    public SkyLayer skyType(SkyType skyType) {
        this.skyType = skyType;
        return this;
    }

    public SkyType getSkyType() {
        return skyType;
    }
}
