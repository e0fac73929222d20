/*
 * Represents one place in search results. It is built either from a MapMarker or from an external
 * search result, and each factory tags the source coordinate system (1001 WGS84, 1002 GCJ02, 1003
 * BD09, as in the switch). Coordinates are stored as given, and the WGS84 getters convert on each
 * call by coordinateType. Suggestion entries may lack coordinates and carry a poiId for a
 * follow-up search.
 */
package com.dramenix.dragonmap.model.search;

import app.map.CoordinateConverter;

import com.dramenix.dragonmap.model.online.MapMarker;

public class SearchResultItem {
    private String title;
    private double latitude;// 原始纬度
    private double longitude;// 原始经度
    private String typeDes;
    private String address;
    private MapMarker mapMarker;
    private int coordinateType;// 提供的坐标系类型
    private boolean hasCoordinate;// 有时候啥都没有。只是地点推荐
    private String poiId;// 用于位置推荐之后根据poiId进行二次搜索
    private boolean suggestion;// 是否是位置推荐列表

    public SearchResultItem() {
        // Defaults mean WGS84, so no conversion is applied, and coordinates are treated as
        // present.
        coordinateType = 1001;
        hasCoordinate = true;
    }

    public static SearchResultItem createFrom(MapMarker mapMarker) {
        SearchResultItem item = new SearchResultItem();
        item.title = mapMarker.getTitle();
        item.latitude = mapMarker.getLatitude();
        item.longitude = mapMarker.getLongitude();
        item.typeDes = null;
        item.address = mapMarker.getDesc();
        item.mapMarker = mapMarker;
        // The marker's own type is copied so WGS84 conversion follows its source.
        item.coordinateType = mapMarker.getCoordinateType();

        item.suggestion = false;
        item.hasCoordinate = true;
        item.poiId = null;
        return item;
    }

    public static SearchResultItem createFromAmap(String title, double latitude, double longitude, String address, String typeDes) {
        // createFromAmap tags 1002 (GCJ02), while createFromTianditu tags 1001.
        return createFromExternal(title, latitude, longitude, address, typeDes, 1002);
    }

    public static SearchResultItem createFromAmapSuggestion(String title, double latitude, double longitude,
                                                            String address, String poiId, boolean hasCoordinate) {
        // Suggestions get typeDes "" rather than null. When hasCoordinate is false, the latitude
        // and longitude passed in are stored anyway.
        return createFromExternal(title, latitude, longitude, address, "", 1002, true, poiId, hasCoordinate);
    }

    public static SearchResultItem createFromTianditu(String title, double latitude, double longitude, String address) {
        return createFromExternal(title, latitude, longitude, address, null, 1001);
    }

    private static SearchResultItem createFromExternal(String title, double latitude, double longitude, String address,
                                                       String typeDes, int coordinateType) {
        return createFromExternal(title, latitude, longitude, address, typeDes, coordinateType, false, null, true);
    }

    private static SearchResultItem createFromExternal(String title, double latitude, double longitude, String address, String typeDes,
                                                       int coordinateType, boolean suggestion, String poiId, boolean hasCoordinate) {
        SearchResultItem item = new SearchResultItem();
        // Null title and address become "", while typeDes and poiId may stay null.
        item.title = (title != null) ? title : "";
        item.latitude = latitude;
        item.longitude = longitude;
        item.typeDes = typeDes;
        item.address = (address != null) ? address : "";
        item.mapMarker = null;
        item.coordinateType = coordinateType;

        item.suggestion = suggestion;
        item.hasCoordinate = hasCoordinate;
        item.poiId = poiId;
        return item;
    }

    public String getAddress() {
        return address;
    }

    public double getCLatitude() {
        // Returns the stored value as given, with no conversion, like getLatitude.
        return latitude;
    }

    public double getCLongitude() {
        return longitude;
    }

    public int getCoordinateType() {
        return coordinateType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public MapMarker getMapMarker() {
        return mapMarker;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeDes() {
        return typeDes;
    }

    private double[] getWgs84LonLat() {
        double[] result = new double[]{longitude, latitude};
        // The result is ordered [longitude, latitude]. An unlisted type falls through and returns
        // the stored pair unchanged.
        switch (coordinateType) {
            case 1001:// WGS84
                break;
            case 1002:// GCJ02
                result = CoordinateConverter.gcj02ToWgs84(longitude, latitude);
                break;
            case 1003:// BD09
                result = CoordinateConverter.bd09ToWgs84(longitude, latitude);
                break;
        }

        return result;
    }

    public double getWgs84Latitude() {
        // Each getter reruns the conversion, so reading both coordinates converts twice.
        return getWgs84LonLat()[1];
    }

    public double getWgs84Longitude() {
        return getWgs84LonLat()[0];
    }

    public boolean hasCoordinate() {
        return hasCoordinate;
    }

    public boolean isSuggestion() {
        return suggestion;
    }
}
