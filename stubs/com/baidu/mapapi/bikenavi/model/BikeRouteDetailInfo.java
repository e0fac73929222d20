// Stand-in for the Baidu Map SDK's BikeRouteDetailInfo (not served).
package com.baidu.mapapi.bikenavi.model;

public class BikeRouteDetailInfo {
}
