// Stand-in for AMap's navigation SDK (not served) AmapNaviType: the travel mode.
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER, WALK, RIDE, MOTORCYCLE
}
