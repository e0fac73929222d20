// Stand-in for Mapbox Maps SDK v10's RasterDemSource: keeps its id, tile size and URL.
package com.mapbox.maps.extension.style.sources.generated;

public class RasterDemSource {
    private final String sourceId;
    private final long tileSize;
    private String url;

    public RasterDemSource(Builder builder) {
        this.sourceId = builder.sourceId;
        this.tileSize = builder.tileSize;
    }

    public RasterDemSource url(String url) {
        this.url = url;
        return this;
    }

    public String getSourceId() {
        return sourceId;
    }

    public long getTileSize() {
        return tileSize;
    }

    public String getUrl() {
        return url;
    }

    /**
     * This stub's Builder has no build() and no url option; the source is made by passing the
     * Builder to the public constructor, unlike the SDK, whose Builder builds it.
     */
    public static class Builder {
        private final String sourceId;
        private long tileSize = 512;

        public Builder(String sourceId) {
            this.sourceId = sourceId;
        }

        public Builder tileSize(long tileSize) {
            this.tileSize = tileSize;
            return this;
        }
    }
}
