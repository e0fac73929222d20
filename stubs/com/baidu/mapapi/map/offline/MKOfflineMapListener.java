// Stand-in for the Baidu Map SDK's MKOfflineMapListener (not served): told of a city's download
// changes (type, city id).
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
    void onGetOfflineMapState(int type, int state);
}
