// Stand-in for AMap's navigation SDK (not served) INaviInfoCallback: events of the route page.
package com.amap.api.navi;

public interface INaviInfoCallback {
    void onExitPage(int type);
}
