// Stand-in for AMap's search SDK: AMap's servers hold the places its searches run over; this
// stand-in keeps them here instead, in memory. Places are added with add() (by the app's setup or
// a test); PoiSearchV2 and Inputtips search over what is kept.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.List;

public final class PlaceStore {
    private static final List<PoiItemV2> PLACES = new ArrayList<>();

    private PlaceStore() {
    }

    public static synchronized void add(PoiItemV2 place) {
        PLACES.add(place);
    }

    public static synchronized void clear() {
        PLACES.clear();
    }

    public static synchronized List<PoiItemV2> all() {
        return new ArrayList<>(PLACES);
    }

    /**
     * Places whose name, address or type holds the keyword, narrowed to the type code's first two
     * digits when one is given, and sorted by distance from the point when one is given.
     */
    public static List<PoiItemV2> find(String keyword, String typeCode, LatLonPoint near) {
        List<PoiItemV2> found = new ArrayList<>();
        String key = keyword == null ? "" : keyword.trim();
        for (PoiItemV2 place : all()) {
            boolean match = contains(place.getTitle(), key) || contains(place.getSnippet(), key)
                    || contains(place.getTypeDes(), key);
            if (!match) {
                continue;
            }
            if (typeCode != null && typeCode.length() >= 2) {
                String code = place.getTypeCode();
                if (code == null || !code.startsWith(typeCode.substring(0, 2))) {
                    continue;
                }
            }
            found.add(place);
        }
        if (near != null) {
            found.sort((a, b) -> Double.compare(distance(near, a.getLatLonPoint()), distance(near, b.getLatLonPoint())));
        }
        return found;
    }

    private static boolean contains(String text, String key) {
        return text != null && key.length() > 0 && text.contains(key);
    }

    /** Great-circle distance in metres. */
    static double distance(LatLonPoint a, LatLonPoint b) {
        double r = 6371008.8;
        double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
