// Stand-in for Mapbox Maps SDK v10's MapAnimationOptions.
package com.mapbox.maps.plugin.animation;

public class MapAnimationOptions {
}
