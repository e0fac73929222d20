/*
 * Converts a Baidu offline-map search record into a tree of plain objects, copying id, size and
 * name and recursing through child cities; orderId and progress are not set here and stay 0.
 */
package com.dramenix.dragonmap.model.online;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;

import java.util.ArrayList;

public class BdOfflineMapInfo {
    public int orderId;
    public int cityID;
    public long dataSize;
    public String cityName;
    public int progress;
    public ArrayList<BdOfflineMapInfo> childCities;

    public static BdOfflineMapInfo createFrom(MKOLSearchRecord record) {
        BdOfflineMapInfo result = new BdOfflineMapInfo();
        result.cityID = record.cityID;
        result.dataSize = record.dataSize;
        result.cityName = record.cityName;

        // Always non-null, so callers can iterate children without a null check, even for leaf
        // cities.
        result.childCities = new ArrayList<>();

        if (record.childCities != null) {
            for (MKOLSearchRecord city : record.childCities) {
                result.childCities.add(BdOfflineMapInfo.createFrom(city));
            }
        }
        return result;
    }
}
