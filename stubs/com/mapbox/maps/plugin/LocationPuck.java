// Stand-in for Mapbox Maps SDK v10's LocationPuck.
package com.mapbox.maps.plugin;

public abstract class LocationPuck {
}
