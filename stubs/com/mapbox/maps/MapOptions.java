// Stand-in for Mapbox Maps SDK v10 (com.mapbox.maps.MapOptions).
package com.mapbox.maps;

public class MapOptions {
}
