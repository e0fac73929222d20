/*
 * Requests a shareable link for a coordinate from the Baidu map search share service and passes it
 * to a callback, sending an empty string on failure. One ShareUrlSearch is created with the
 * manager and shared by all requests. Each request installs a new result listener on it before
 * sending. The manager observes a lifecycle so the search object is destroyed on ON_DESTROY.
 */
package com.dramenix.dragonmap.ui.online.location;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.share.LocationShareURLOption;
import com.baidu.mapapi.search.share.OnGetShareUrlResultListener;
import com.baidu.mapapi.search.share.ShareUrlResult;
import com.baidu.mapapi.search.share.ShareUrlSearch;

public class ShareUrlManager implements LifecycleObserver {
    private ShareUrlSearch shareUrlSearch = ShareUrlSearch.newInstance();

    public interface ShareUrlCallback {
        void onShareUrlReady(String url);
    }

    public void requestShareUrl(final double lat, final double lng, String title, String message, final ShareUrlCallback callback) {
        try {
            shareUrlSearch.setOnGetShareUrlResultListener(new OnGetShareUrlResultListener() {
                @Override
                public void onGetLocationShareUrlResult(ShareUrlResult result) {
                    // If result is null or getUrl throws, the callback gets "". An exception
                    // thrown by the callback itself also leads to a second call with "".
                    try {
                        callback.onShareUrlReady(result.getUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onShareUrlReady("");
                    }
                }

                // POI and route share results are ignored; this class only makes location share
                // requests.
                @Override
                public void onGetPoiDetailShareUrlResult(ShareUrlResult shareUrlResult) {
                }

                @Override
                public void onGetRouteShareUrlResult(ShareUrlResult shareUrlResult) {
                }
            });

            // LatLng takes latitude first, matching the order of lat and lng in the parameters.
            LocationShareURLOption option = new LocationShareURLOption()
                    .location(new LatLng(lat, lng))
                    .name(title)
                    .snippet(message);
            shareUrlSearch.requestLocationShareUrl(option);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onShareUrlReady("");
        }
    }

    /**
     * This runs only after the manager has been added as an observer of a Lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        try {
            shareUrlSearch.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
