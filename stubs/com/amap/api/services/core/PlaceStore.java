// Stand-in for AMap's search SDK: AMap's servers hold the places its searches run over; this
// stand-in keeps them here instead, in memory. It starts with the sights of the app's own
// built-in list (assets/attractions.txt, Base64 JSON, WGS-84; kept here in GCJ-02 as AMap gives
// them); more places are added with add() (by the launcher or a test). PoiSearchV2 and Inputtips
// search over what is kept.
package com.amap.api.services.core;

import android.content.Context;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class PlaceStore {
    private static final List<PoiItemV2> PLACES = new ArrayList<>();
    private static boolean builtInLoaded;

    private PlaceStore() {
    }

    /** Adds the sights of the app's built-in list once (called by the searches with their context). */
    public static synchronized void loadBuiltIn(Context context) {
        if (builtInLoaded || context == null) {
            return;
        }
        builtInLoaded = true;
        try (InputStream in = context.getAssets().open("attractions.txt")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            String json = new String(Base64.decode(bytes.toByteArray(), Base64.DEFAULT), "UTF-8");
            JSONArray groups = new JSONObject(json).getJSONArray("attractionList");
            for (int i = 0; i < groups.length(); i++) {
                JSONArray items = groups.getJSONObject(i).getJSONArray("itemList");
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    double[] gcj = wgs84ToGcj02(item.getDouble("longitude"), item.getDouble("latitude"));
                    PoiItemV2 place = new PoiItemV2("sight" + i + "_" + j, new LatLonPoint(gcj[1], gcj[0]),
                            item.getString("title"), item.optString("country"));
                    place.setTypeDes("风景名胜;风景名胜;国家级景点");
                    place.setTypeCode("110202");
                    PLACES.add(place);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The GCJ-02 offset AMap's coordinates carry inside China; {lng, lat} in and out. */
    static double[] wgs84ToGcj02(double lng, double lat) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lng, lat};
        }
        double a = 6378245.0, ee = 0.00669342162296594323;
        double x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lng + dLng, lat + dLat};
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
