// Stand-in for the Baidu Map SDK's MapStatusUpdateFactory (not served).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(final MapStatus mapStatus) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus status) {
                return mapStatus;
            }
        };
    }

    public static MapStatusUpdate newLatLng(final LatLng latLng) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus status) {
                return new MapStatus.Builder(status).target(latLng).build();
            }
        };
    }

    public static MapStatusUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus status) {
                return new MapStatus.Builder(status).target(latLng).zoom(zoom).build();
            }
        };
    }

    public static MapStatusUpdate zoomTo(final float zoom) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus status) {
                return new MapStatus.Builder(status).zoom(zoom).build();
            }
        };
    }

    /**
     * The zoom is not clamped here, so repeated steps leave the SDK's level range.
     */
    public static MapStatusUpdate zoomIn() {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus status) {
                return new MapStatus.Builder(status).zoom(status.zoom + 1).build();
            }
        };
    }

    public static MapStatusUpdate zoomOut() {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus status) {
                return new MapStatus.Builder(status).zoom(status.zoom - 1).build();
            }
        };
    }

    /**
     * Only the centre moves and the zoom stays; the SDK picks the zoom that fits the bounds.
     */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus status) {
                return new MapStatus.Builder(status).target(bounds.getCenter()).bound(bounds).build();
            }
        };
    }

    /**
     * Width and height are ignored.
     */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int width, int height) {
        return newLatLngBounds(bounds);
    }

    /**
     * The padding is ignored, as in the other bounds overloads.
     */
    public static MapStatusUpdate newLatLngZoom(LatLngBounds bounds, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        return newLatLngBounds(bounds);
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        return newLatLngBounds(bounds);
    }
}
