// Stand-in for the Baidu Map SDK's BikeRoutePlanError (not served).
package com.baidu.mapapi.bikenavi.model;

public enum BikeRoutePlanError {
    NET_ERR, SERVER_UNUSUAL, PARSE_FAIL, FORWARD_AK_ERROR, DISTANCE_MORE_THAN_50KM
}
