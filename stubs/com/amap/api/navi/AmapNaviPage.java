// Stand-in for AMap's navigation SDK (not served; its route page is the SDK's own activity):
// keeps the last request; no page opens, the callback hears that the page was left at once.
package com.amap.api.navi;

import android.content.Context;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();
    private AmapNaviParams lastParams;

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        lastParams = params;
        if (callback != null) {
            callback.onExitPage(0);
        }
    }

    public AmapNaviParams getLastParams() {
        return lastParams;
    }
}
