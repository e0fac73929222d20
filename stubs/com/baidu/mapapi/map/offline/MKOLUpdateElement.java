// Stand-in for the Baidu Map SDK's MKOLUpdateElement (not served): a city's download state and
// ratio (0-100), as plain fields.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
    public static final int DOWNLOADING = 1;
    public static final int SUSPENDED = 3;

    public int cityID;
    public int ratio;
    public int status;
}
