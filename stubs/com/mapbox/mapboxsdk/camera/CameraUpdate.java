// Stand-in for Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.camera.CameraUpdate): the position to go to.
package com.mapbox.mapboxsdk.camera;

public interface CameraUpdate {
    CameraPosition getCameraPosition();
}
