/*
 * Runs a Baidu LocationClient while the owning lifecycle is started and feeds each accepted fix
 * into the map's my-location layer. onStart creates the client when location permission is
 * available, and onStop tears it down again. The first accepted fix animates the map to it, and
 * every fix updates the public latitude and longitude fields. A separate ShareUrlSearch, released
 * on ON_DESTROY, turns a coordinate with a title and description into a share URL passed to a
 * ShortLinkListener.
 */
package com.dramenix.dragonmap.ui.home.online;

import android.Manifest;
import android.annotation.SuppressLint;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.share.LocationShareURLOption;
import com.baidu.mapapi.search.share.OnGetShareUrlResultListener;
import com.baidu.mapapi.search.share.ShareUrlResult;
import com.baidu.mapapi.search.share.ShareUrlSearch;
import com.dramenix.dragonmap.App;

import pub.devrel.easypermissions.EasyPermissions;

public class OnlineLocationManager implements LifecycleObserver {

    private LocationClient locationClient;
    /**
     * Never reset to true, so only the first accepted fix in this object's life moves the camera,
     * even across stop and start.
     */
    private boolean isFirstLocation = true;
    private BaiduMap baiduMap;
    /**
     * Last accepted fix. Both fields stay 0.0 until the first one arrives.
     */
    public  double latitude;
    public  double longitude;
    /**
     * One listener object reused by every LocationClient this manager creates.
     */
    private BDAbstractLocationListener callback;
    private ShareUrlSearch mShareUrlSearch;

    public OnlineLocationManager(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
        this.callback = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                int locType = location.getLocType();
                // Only GPS, network, offline, cache and offline-after-network-failure results are
                // used. Any other result type is dropped and leaves the fields unchanged.
                if (locType != BDLocation.TypeGpsLocation && locType != BDLocation.TypeNetWorkLocation
                        && locType != BDLocation.TypeOffLineLocation && locType != BDLocation.TypeCacheLocation
                        && locType != BDLocation.TypeOffLineLocationNetworkFail) {
                    return;
                }
                latitude = location.getLatitude();
                longitude = location.getLongitude();

                MyLocationData locationData = new MyLocationData.Builder()
                        .latitude(latitude)
                        .longitude(longitude)
                        .build();
                // Moves the map's my-location indicator on every accepted fix.
                OnlineLocationManager.this.baiduMap.setMyLocationData(locationData);

                if (isFirstLocation) {
                    isFirstLocation = false;

                    LatLng           latLng          = new LatLng(latitude, longitude);
                    // Centres on the fix at zoom 16 with an animation.
                    MapStatusUpdate  mapstatusupdate = MapStatusUpdateFactory.newLatLngZoom(latLng, 16.0f);
                    OnlineLocationManager.this.baiduMap.animateMapStatus(mapstatusupdate);
                }
            }
        };
        mShareUrlSearch = ShareUrlSearch.newInstance();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Below Android 6.0 permissions are granted at install, so the request always runs there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // 定位权限
            String[] params = {
                    Manifest.permission.ACCESS_FINE_LOCATION,
            };
            // Without fine location permission, no client is started and no fixes arrive.
            if (EasyPermissions.hasPermissions(App.getInstance(), params)) {
                doRequestLocation();
            }
        } else {
            doRequestLocation();
        }
    }

    /**
     * Public so a caller can restart location after permission is granted. It is always safe to
     * call twice because any existing client is stopped first.
     */
    @SuppressLint("MissingPermission")
    public void doRequestLocation() {
        try {
            if (locationClient != null) {
                // Stopping and unregistering the old client keeps two clients from feeding the
                // same callback.
                locationClient.stop();
                locationClient.unRegisterLocationListener(callback);
            }
            locationClient = new LocationClient(App.getInstance());
            LocationClientOption locationClientOption = new LocationClientOption();
            // Asks for fixes in BD-09 latitude/longitude, which is the coordinate system the Baidu
            // map draws in.
            locationClientOption.setCoorType("bd09ll");
            // Requests a fix every 5000 ms, that is every five seconds.
            locationClientOption.setScanSpan(5000);
            locationClient.setLocOption(locationClientOption);
            locationClient.registerLocationListener(callback);
            locationClient.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter named callback shadows the location listener field. On any failure the
     * listener receives an empty string instead of a URL.
     */
    public void getShortLink(double latitude, double longitude, String title, String desc, ShortLinkListener callback) {
        try {
            // The result listener is replaced on every call, so only the most recent request's
            // listener receives results.
            mShareUrlSearch.setOnGetShareUrlResultListener(new OnGetShareUrlResultListener() {
                @Override
                public void onGetLocationShareUrlResult(ShareUrlResult shareUrlResult) {
                    try {
                        String url = shareUrlResult.getUrl();
                        callback.onGetShortLinkFinish(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An empty string signals failure, for example when the result has no URL.
                        callback.onGetShortLinkFinish("");
                    }
                }

                @Override
                public void onGetPoiDetailShareUrlResult(ShareUrlResult shareUrlResult) {}

                @Override
                public void onGetRouteShareUrlResult(ShareUrlResult shareUrlResult) {}
            });

            mShareUrlSearch.requestLocationShareUrl(new LocationShareURLOption()
                    .location(new LatLng(latitude, longitude)).name(title).snippet(desc));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onGetShortLinkFinish("");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        try {
            // locationClient is null if onStart skipped the request. The resulting exception is
            // caught here.
            locationClient.stop();
            locationClient.unRegisterLocationListener(callback);
            // Cleared so the next doRequestLocation starts from nothing.
            locationClient = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        try {
            // Releases the share search. getShortLink is not meant to be called after this.
            mShareUrlSearch.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives either the share URL or an empty string on failure.
     */
    public interface ShortLinkListener {
        void onGetShortLinkFinish(String url);
    }
}
