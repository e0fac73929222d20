// Stand-in for Mapbox Maps SDK v10's OnMapLongClickListener.
package com.mapbox.maps.plugin.gestures;

import com.mapbox.geojson.Point;

public interface OnMapLongClickListener {
    boolean onMapLongClick(Point point);
}
