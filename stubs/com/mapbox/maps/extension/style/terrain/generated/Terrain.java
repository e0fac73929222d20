// Stand-in for Mapbox Maps SDK v10's Terrain: keeps its DEM source id and exaggeration.
package com.mapbox.maps.extension.style.terrain.generated;

public class Terrain {
    private final String sourceId;
    private double exaggeration = 1.0;

    public Terrain(String sourceId) {
        this.sourceId = sourceId;
    }

    public Terrain exaggeration(double exaggeration) {
        this.exaggeration = exaggeration;
        return this;
    }

    public String getSourceId() {
        return sourceId;
    }

    public double getExaggeration() {
        return exaggeration;
    }
}
