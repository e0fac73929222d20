// Stand-in for the Baidu Map SDK's MKOLSearchRecord (not served): one city (or province with its
// cities) of the offline city list, as plain fields.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
    public int cityID;
    public long dataSize;
    public String cityName;
    public ArrayList<MKOLSearchRecord> childCities;
}
