// Stand-in for Mapbox Maps SDK v10's PuckBearingSource.
package com.mapbox.maps.plugin;

public enum PuckBearingSource {
    HEADING, COURSE
}
