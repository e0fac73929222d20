/*
 * Tracks the device position with the Baidu location client, mirrors it onto a BaiduMap, and
 * builds shareable short links for a location. As a lifecycle observer it starts a client on
 * ON_START when fine location is granted, tears it down on ON_STOP and destroys the share search
 * on ON_DESTROY. Each accepted fix updates the public latitude and longitude fields and the map's
 * location marker, and the first one also centres the map at zoom 16. getShortLink is independent
 * of tracking and reports its result through ShortLinkListener.
 */
package com.dramenix.dragonmap.ui.home.online;

import android.Manifest;
import android.os.Build;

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

public class LocationManager implements LifecycleObserver {

    //声明LocationClient类实例
    private LocationClient locationClient;
    //声明回调函数
    private BDAbstractLocationListener callback;
    /**
     * Last accepted fix, written by the callback; both are 0 before any fix and keep their last
     * values after ON_STOP.
     */
    public double latitude;
    public double longitude;
    private BaiduMap baiduMap;
    //是否首次定位
    private boolean isFirstLocation = true;
    private ShareUrlSearch mShareUrlSearch;

    public LocationManager(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
        //初始化回调函数
        callback = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation == null) {
                    return;
                }
                int locType = bdLocation.getLocType();
                // Only GPS, network, offline, cache and offline-network-fail fixes are applied;
                // any other type leaves the fields, marker and map untouched.
                if (locType != BDLocation.TypeGpsLocation && locType != BDLocation.TypeNetWorkLocation
                        && locType != BDLocation.TypeOffLineLocation && locType != BDLocation.TypeCacheLocation
                        && locType != BDLocation.TypeOffLineLocationNetworkFail) {
                    return;
                }
                latitude = bdLocation.getLatitude();
                longitude = bdLocation.getLongitude();
                //更新定位图标
                MyLocationData data = new MyLocationData.Builder().latitude(latitude).longitude(longitude).build();
                LocationManager.this.baiduMap.setMyLocationData(data);
                // isFirstLocation is never set back to true, so only the first accepted fix in
                // this object's life recentres the map; later fixes only move the marker.
                if (isFirstLocation) {
                    isFirstLocation = false;
                    //此方法直接定位地图中心，缩放级别
                    MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16);
                    LocationManager.this.baiduMap.animateMapStatus(update);
                }
            }
        };
        mShareUrlSearch = ShareUrlSearch.newInstance();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Without the permission no client is created, leaving locationClient null until a later
        // ON_START finds it granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] per = {Manifest.permission.ACCESS_FINE_LOCATION};
            if (EasyPermissions.hasPermissions(App.getInstance(), per)) {
                doRequestLocation();
            }
        } else {
            doRequestLocation();
        }
    }

    public void doRequestLocation() {
        //创建LocationClient时必须传入Context参数，此处使用自定义的Application的context
        try {
            // A new client is built on every call and onStop nulls it, so each start gets a fresh
            // client; any failure here is only printed.
            locationClient = new LocationClient(App.getInstance());
            LocationClientOption locationOption = new LocationClientOption();
            // Requests coordinates in Baidu's bd09ll latitude/longitude system, the form fed to
            // MyLocationData and LatLng in the callback.
            locationOption.setCoorType("bd09ll");
            //发起定位，定义每个5s,发起一次定位，如果设置为0或小于1000，则为发起一次定位
            locationOption.setScanSpan(5000);
            locationClient.setLocOption(locationOption);
            locationClient.registerLocationListener(callback);
            locationClient.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getShortLink(double latitude, double longitude, String name, String detail, ShortLinkListener listener) {
        try {
            // The result listener is set on the one shared search object before each request; a
            // result passes its URL on, and a failure while reading it passes an empty string.
            mShareUrlSearch.setOnGetShareUrlResultListener(new OnGetShareUrlResultListener() {
                @Override
                public void onGetLocationShareUrlResult(ShareUrlResult result) {
                    try {
                        listener.onGetShortLinkFinish(result.getUrl());
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        listener.onGetShortLinkFinish("");
                    }

                }

                @Override
                public void onGetPoiDetailShareUrlResult(ShareUrlResult shareUrlResult) {
                }

                @Override
                public void onGetRouteShareUrlResult(ShareUrlResult shareUrlResult) {
                }
            });
            // If building or sending the request throws, the outer catch gives the listener an
            // empty string straight away.
            mShareUrlSearch.requestLocationShareUrl(new LocationShareURLOption()
                    .location(new LatLng(latitude, longitude))
                    .name(name)
                    .snippet(detail));
        } catch (Exception e) {
            e.printStackTrace();
            listener.onGetShortLinkFinish("");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        try {
            // When ON_START never created a client, locationClient is null here and the resulting
            // exception is caught and printed. Nulling it afterwards lets the next ON_START build
            // a new one.
            locationClient.stop();
            locationClient.unRegisterLocationListener(callback);
            locationClient = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        try {
            // The share search lives from construction until ON_DESTROY, independent of the start
            // and stop cycle of tracking.
            mShareUrlSearch.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the short link, or an empty string when the request or reading its result fails.
     */
    public interface ShortLinkListener {
        void onGetShortLinkFinish(String link);
    }
}
