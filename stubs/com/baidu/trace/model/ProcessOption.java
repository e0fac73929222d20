// Stand-in for the Baidu Trace SDK's ProcessOption (not served): the track correction settings,
// kept only; the stand-in's history is not corrected.
package com.baidu.trace.model;

public class ProcessOption {
    public boolean denoise, vacuate, mapMatch;
    public int radiusThreshold;

    public void setNeedDenoise(boolean denoise) {
        this.denoise = denoise;
    }

    public void setNeedVacuate(boolean vacuate) {
        this.vacuate = vacuate;
    }

    public void setNeedMapMatch(boolean mapMatch) {
        this.mapMatch = mapMatch;
    }

    public void setRadiusThreshold(int radiusThreshold) {
        this.radiusThreshold = radiusThreshold;
    }
}
