/*
 * Contract for a map display: zooming, moving, markers, an active flag, state saving and
 * low-memory hooks, plus lifecycle observation.
 */
package com.dramenix.dragonmap.ui.home.source;

import app.overlay.OverlayPanel;

import android.os.Bundle;

import androidx.lifecycle.LifecycleObserver;

import com.dramenix.dragonmap.model.online.MapMarker;

import java.util.List;

/*
实现这个接口以表示地图的实际显示
 */

public interface IViewManager extends LifecycleObserver {

    void zoomBy(int level);

    OverlayPanel getOverlay();

    /**
     * showPoint takes longitude first, while moveTo takes latitude first.
     */
    void showPoint(double lng, double lat, Object userData);

    void setActive(boolean active);

    void onSaveState(Bundle outState);

    void setMarkers(List<MapMarker> markers);

    void moveTo(double lat, double lng);

    double[] getCenter2();

    void onLowMemory();
}
