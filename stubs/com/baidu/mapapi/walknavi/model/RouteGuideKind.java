// Stand-in for the Baidu Map SDK's RouteGuideKind (not served): the kind of a turn prompt.
package com.baidu.mapapi.walknavi.model;

public enum RouteGuideKind {
    NONE, FRONT, RIGHT_FRONT, RIGHT, RIGHT_BACK, BACK, LEFT_BACK, LEFT, LEFT_FRONT
}
