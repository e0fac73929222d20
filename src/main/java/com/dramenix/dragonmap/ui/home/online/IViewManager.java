/*
 * Common contract for the map managers: camera moves, showing or hiding the map, detach, state
 * saving and low memory, plus lifecycle observation.
 */
package com.dramenix.dragonmap.ui.home.online;

import android.os.Bundle;

import androidx.lifecycle.LifecycleObserver;

public interface IViewManager extends LifecycleObserver {

    void moveTo(double lat, double lng, boolean zoom, boolean force);

    void setMapVisible(boolean isMap);

    void onDetach();

    void onSaveInstanceState(Bundle outState);

    void onLowMemory();
}
