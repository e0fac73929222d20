/*
 * Turns a route into map overlays in three steps. setData stores the route. addToMap builds marker
 * and line options from it and keeps each added Overlay in overlays. zoomToSpan and onMarkerClick
 * then read that same list. Nothing is drawn until addToMap runs, and a later setData changes the
 * map only at the next addToMap.
 */
package com.selbetor.bdmapnavi.navigation.overlay;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;
import com.dramenix.dragonmap.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one planned route on a BaiduMap: a start marker, an end marker and the line through the
 * points of its steps; zoomToSpan fits the camera to it. Marker taps are consumed.
 */
public class RouteOverlay implements BaiduMap.OnMarkerClickListener {
    protected final BaiduMap baiduMap;
    private RouteLine<? extends RouteStep> routeLine;
    /**
     * The overlays now on the map; filled by addToMap and emptied by removeFromMap.
     */
    private final List<Overlay> overlays = new ArrayList<>();

    public RouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(RouteLine<? extends RouteStep> routeLine) {
        this.routeLine = routeLine;
    }

    /**
     * Builds, in this order, the start marker, the end marker and the line. A null route gives an
     * empty list, and a start or end point without a location gets no marker. Subclasses may
     * override it, since addToMap draws exactly what it returns.
     */
    protected List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        if (routeLine == null) {
            return options;
        }
        List<LatLng> points = new ArrayList<>();
        for (RouteStep step : routeLine.getAllStep()) {
            if (step.getWayPoints() != null) {
                points.addAll(step.getWayPoints());
            }
        }
        if (routeLine.getStarting() != null && routeLine.getStarting().getLocation() != null) {
            options.add(new MarkerOptions().position(routeLine.getStarting().getLocation())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.j)));
        }
        if (routeLine.getTerminal() != null && routeLine.getTerminal().getLocation() != null) {
            options.add(new MarkerOptions().position(routeLine.getTerminal().getLocation())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.i)));
        }
        // A line needs at least two points, so a route whose steps give a single way point is
        // drawn as markers only.
        if (points.size() >= 2) {
            // Alpha 178 of 255 makes the line about 70% opaque.
            options.add(new PolylineOptions().points(points).width(10).color(Color.argb(178, 0, 78, 255)));
        }
        return options;
    }

    public final void addToMap() {
        // Calling addToMap again redraws the route instead of stacking a second copy.
        removeFromMap();
        for (OverlayOptions option : getOverlayOptions()) {
            overlays.add(baiduMap.addOverlay(option));
        }
    }

    public final void removeFromMap() {
        for (Overlay overlay : overlays) {
            overlay.remove();
        }
        overlays.clear();
    }

    /** Fits the camera to the drawn route; the paddings are left, top, right, bottom in pixels. */
    public void zoomToSpan(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Before addToMap, or after removeFromMap, the list is empty and the camera is left as it
        // is.
        boolean any = false;
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                builder.include(((Marker) overlay).getPosition());
                any = true;
            } else if (overlay instanceof com.baidu.mapapi.map.Polyline) {
                for (LatLng point : ((com.baidu.mapapi.map.Polyline) overlay).getPoints()) {
                    builder.include(point);
                    any = true;
                }
            }
        }
        if (any) {
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(builder.build(),
                    paddingLeft, paddingTop, paddingRight, paddingBottom));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // True, and so consumed, only for markers this overlay added; taps on other markers pass
        // on.
        return overlays.contains(marker);
    }
}
