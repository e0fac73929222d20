// Stand-in for Mapbox Maps SDK v10's MapProjection (Globe or Mercator).
package com.mapbox.maps.plugin;

public abstract class MapProjection {

    private MapProjection() {
    }

    public static final class Globe extends MapProjection {
        public static final Globe INSTANCE = new Globe();

        private Globe() {
        }
    }

    public static final class Mercator extends MapProjection {
        public static final Mercator INSTANCE = new Mercator();

        private Mercator() {
        }
    }
}
