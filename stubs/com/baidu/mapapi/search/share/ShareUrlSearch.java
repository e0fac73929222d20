// Stand-in for the Baidu Map SDK's ShareUrlSearch (not served; Baidu's servers make the short
// links): each request is kept and answered on the main thread with no link.
package com.baidu.mapapi.search.share;

import android.os.Handler;
import android.os.Looper;

public class ShareUrlSearch {
    private OnGetShareUrlResultListener listener;
    private LocationShareURLOption lastOption;
    private boolean destroyed;

    public static ShareUrlSearch newInstance() {
        return new ShareUrlSearch();
    }

    public void setOnGetShareUrlResultListener(OnGetShareUrlResultListener listener) {
        this.listener = listener;
    }

    public LocationShareURLOption getLastOption() {
        return lastOption;
    }

    public boolean requestLocationShareUrl(LocationShareURLOption option) {
        lastOption = option;
        final OnGetShareUrlResultListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && target != null) {
                target.onGetLocationShareUrlResult(new ShareUrlResult(null));
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
