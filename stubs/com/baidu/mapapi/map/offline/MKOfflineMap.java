// Stand-in for the Baidu Map SDK's MKOfflineMap (not served). It fetches nothing: it holds a small
// plain city list and, for the process (like the SDK's files on disk), each started city's state
// and ratio. start/pause change that state and tell the listener; with no data to fetch, the
// ratio stays where it was.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
    public static final int TYPE_DOWNLOAD_UPDATE = 0;

    private static final Map<Integer, MKOLUpdateElement> STATES = new LinkedHashMap<>();
    private MKOfflineMapListener listener;

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }

    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        ArrayList<MKOLSearchRecord> list = new ArrayList<>();
        list.add(record(1, "全国基础包", 40 << 20, null));
        list.add(record(131, "北京市", 97 << 20, null));
        list.add(record(289, "上海市", 85 << 20, null));
        ArrayList<MKOLSearchRecord> guangdong = new ArrayList<>();
        guangdong.add(record(257, "广州市", 60 << 20, null));
        guangdong.add(record(340, "深圳市", 55 << 20, null));
        list.add(record(7, "广东省", 115 << 20, guangdong));
        return list;
    }

    private static MKOLSearchRecord record(int id, String name, long size, ArrayList<MKOLSearchRecord> children) {
        MKOLSearchRecord record = new MKOLSearchRecord();
        record.cityID = id;
        record.cityName = name;
        record.dataSize = size;
        record.childCities = children;
        return record;
    }

    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        synchronized (STATES) {
            return STATES.isEmpty() ? null : new ArrayList<>(STATES.values());
        }
    }

    public MKOLUpdateElement getUpdateInfo(int cityID) {
        synchronized (STATES) {
            return STATES.get(cityID);
        }
    }

    public boolean start(int cityID) {
        return setStatus(cityID, MKOLUpdateElement.DOWNLOADING);
    }

    public boolean pause(int cityID) {
        return STATES.containsKey(cityID) && setStatus(cityID, MKOLUpdateElement.SUSPENDED);
    }

    public boolean remove(int cityID) {
        synchronized (STATES) {
            return STATES.remove(cityID) != null;
        }
    }

    private boolean setStatus(int cityID, int status) {
        synchronized (STATES) {
            MKOLUpdateElement element = STATES.get(cityID);
            if (element == null) {
                element = new MKOLUpdateElement();
                element.cityID = cityID;
                STATES.put(cityID, element);
            }
            element.status = status;
        }
        if (listener != null) {
            listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
        }
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
