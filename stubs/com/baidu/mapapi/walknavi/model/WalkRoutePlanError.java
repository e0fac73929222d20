// Stand-in for the Baidu Map SDK's WalkRoutePlanError (not served).
package com.baidu.mapapi.walknavi.model;

public enum WalkRoutePlanError {
    NET_ERR, SERVER_UNUSUAL, PARSE_FAIL, FORWARD_AK_ERROR, DISTANCE_MORE_THAN_50KM
}
