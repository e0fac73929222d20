package com.selbetor.bdmapnavi.navigation.overlay;

import com.baidu.mapapi.map.BaiduMap;

/**
 * Draws a walking route on a BaiduMap, like RouteOverlay.
 */
public class WalkRouteOverlay extends RouteOverlay {

    public WalkRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void zoomToSpanPaddingBounds(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        zoomToSpan(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
}
