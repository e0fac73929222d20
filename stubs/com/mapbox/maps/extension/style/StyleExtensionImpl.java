// Stand-in for Mapbox Maps SDK v10's StyleExtensionImpl: keeps the style URI, sources, layers and
// terrain it is built with.
package com.mapbox.maps.extension.style;

import com.mapbox.maps.extension.style.layers.generated.SkyLayer;
import com.mapbox.maps.extension.style.sources.generated.RasterDemSource;
import com.mapbox.maps.extension.style.terrain.generated.Terrain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StyleExtensionImpl implements StyleContract.StyleExtension {
    private final String styleUri;
    private final List<RasterDemSource> sources;
    private final List<SkyLayer> layers;
    private final Terrain terrain;

    private StyleExtensionImpl(Builder builder) {
        this.styleUri = builder.styleUri;
        this.sources = Collections.unmodifiableList(new ArrayList<>(builder.sources));
        this.layers = Collections.unmodifiableList(new ArrayList<>(builder.layers));
        this.terrain = builder.terrain;
    }

    @Override
    public String getStyleUri() {
        return styleUri;
    }

    @Override
    public List<RasterDemSource> getSources() {
        return sources;
    }

    @Override
    public List<SkyLayer> getLayers() {
        return layers;
    }

    @Override
    public Terrain getTerrain() {
        return terrain;
    }

    public static class Builder {
        private final String styleUri;
        private final List<RasterDemSource> sources = new ArrayList<>();
        private final List<SkyLayer> layers = new ArrayList<>();
        private Terrain terrain;

        public Builder(String styleUri) {
            this.styleUri = styleUri;
        }

        /**
         * Only raster DEM sources can be added here, whereas the SDK's style builder takes any
         * source kind.
         */
        public void addSource(RasterDemSource source) {
            sources.add(source);
        }

        /**
         * Only sky layers can be added here, whereas the SDK's style builder takes any layer kind.
         */
        public void addLayer(SkyLayer layer) {
            layers.add(layer);
        }

        public void setTerrain(Terrain terrain) {
            this.terrain = terrain;
        }

        public StyleExtensionImpl build() {
            return new StyleExtensionImpl(this);
        }
    }
}
