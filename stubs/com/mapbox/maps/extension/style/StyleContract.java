// Stand-in for Mapbox Maps SDK v10's style extension contract.
package com.mapbox.maps.extension.style;

import com.mapbox.maps.extension.style.layers.generated.SkyLayer;
import com.mapbox.maps.extension.style.sources.generated.RasterDemSource;
import com.mapbox.maps.extension.style.terrain.generated.Terrain;

import java.util.List;

public interface StyleContract {

    interface StyleExtension {
        String getStyleUri();

        /**
         * In this stub the sources are typed as raster DEM sources only, while the SDK's contract
         * takes other source kinds too.
         */
        List<RasterDemSource> getSources();

        List<SkyLayer> getLayers();

        Terrain getTerrain();
    }
}
