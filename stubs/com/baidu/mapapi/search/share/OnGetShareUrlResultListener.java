// Stand-in for the Baidu Map SDK's OnGetShareUrlResultListener (not served).
package com.baidu.mapapi.search.share;

public interface OnGetShareUrlResultListener {
    void onGetPoiDetailShareUrlResult(ShareUrlResult result);

    void onGetLocationShareUrlResult(ShareUrlResult result);

    void onGetRouteShareUrlResult(ShareUrlResult result);
}
