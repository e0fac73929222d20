// Stand-in for Mapbox Maps SDK v10's CameraAnimatorChangeListener.
package com.mapbox.maps.plugin.animation;

public interface CameraAnimatorChangeListener<T> {
    void onChanged(T updatedValue);
}
