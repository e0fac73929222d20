// Stand-in for Mapbox Maps SDK v10's OnMapClickListener.
package com.mapbox.maps.plugin.gestures;

import com.mapbox.geojson.Point;

public interface OnMapClickListener {
    boolean onMapClick(Point point);
}
