/*
 * Gets the device position from the Baidu location client, shows it on a BaiduMap, and requests
 * short share links for a coordinate. A lifecycle owner drives it. ON_START starts a single
 * location fix if fine-location permission is held, or always below Android M. ON_STOP stops the
 * client, and ON_DESTROY releases the share-link search. Each accepted fix is written into a
 * static LocationHolder that all instances share and that other code reads through
 * getLocationData. The fix is then pushed to the map as the my-location point.
 */
package com.dramenix.dragonmap.ui.online.location;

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
import com.dramenix.dragonmap.ui.online.LocationShareSender;

import pub.devrel.easypermissions.EasyPermissions;

public class OnlineLocationManager implements LifecycleObserver {

    private BaiduMap baiduMap;

    private LocationClient locationClient;
    private BDAbstractLocationListener locationListener;

    /**
     * Static and created only by the first constructor call, so every instance updates and exposes
     * the same holder.
     */
    private static LocationHolder locationData;
    /**
     * Kept per instance, so the map is animated to the first accepted fix of this manager only;
     * later fixes just move the location point.
     */
    private boolean firstLocation = true;


    private ShareUrlSearch shareUrlSearch;

    public interface ShareCallback {
    }

    public OnlineLocationManager(BaiduMap baiduMap) {
        if (locationData == null) {
            locationData = new LocationHolder();
        }


        this.baiduMap = baiduMap;

        //拿到定位信息
        locationListener = new BDAbstractLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                int locType = bdLocation.getLocType();
                // Only these five success location types pass; any other type, such as an error
                // code, leaves the holder and the map unchanged.
                if (locType != BDLocation.TypeGpsLocation && locType != BDLocation.TypeNetWorkLocation
                        && locType != BDLocation.TypeOffLineLocation && locType != BDLocation.TypeCacheLocation
                        && locType != BDLocation.TypeOffLineLocationNetworkFail) {
                    return;
                }

                locationData.update(bdLocation);

                baiduMap.setMyLocationData(new MyLocationData.Builder()
                        .latitude(locationData.getLatitude())
                        .longitude(locationData.getLongitude())
                        .build());

                // 首次进入自动定位到当前位置
                if (firstLocation) {
                    firstLocation = false;
                    // Centres the map on the fix at zoom level 16.
                    MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(new LatLng(locationData.getLatitude(),
                            locationData.getLongitude()), 16f);
                    baiduMap.animateMapStatus(update);
                }
                System.out.println("________________ 定位成功");
            }
        };

        // 短链接
        shareUrlSearch = ShareUrlSearch.newInstance();
    }

    public static LocationHolder getLocationData() {
        return locationData;
    }

    public void startLocation() {
        try {
            // 开始定位
            if (locationClient != null) {
                locationClient.stop();
                locationClient.unRegisterLocationListener(locationListener);
            }
            locationClient = new LocationClient(App.getInstance());
            //通过LocationClientOption设置LocationClient相关参数
            LocationClientOption option = new LocationClientOption();
            option.setIsNeedAddress(true); // 需要地址信息
            option.setCoorType("bd09ll"); // 百度经纬度坐标系
            option.setScanSpan(0); // 仅定位一次

            //设置locationClientOption
            locationClient.setLocOption(option);
            //注册LocationListener监听器
            locationClient.registerLocationListener(locationListener);
            //启动定位
            locationClient.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lan argument is used as latitude and lon as longitude. The callback must be a
     * LocationShareSender, because every outcome goes through its onSuccess: the short URL on
     * success, or an empty string when building the request or reading the result throws.
     */
    public void requestShareUrl(double lan, double lon, String title, String content, ShareCallback callback) {
        try {

            // The listener is replaced on each call, so results reach only the callback of the
            // latest request.
            shareUrlSearch.setOnGetShareUrlResultListener(new OnGetShareUrlResultListener() {

                //短url请求结果
                @Override
                public void onGetLocationShareUrlResult(ShareUrlResult shareUrlResult) {
                    try {
                        ((LocationShareSender) callback).onSuccess(shareUrlResult.getUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                        ((LocationShareSender) callback).onSuccess("");
                    }
                }

                @Override
                public void onGetPoiDetailShareUrlResult(ShareUrlResult shareUrlResult) {

                }

                @Override
                public void onGetRouteShareUrlResult(ShareUrlResult routeShareUrlResult) {

                }
            });

            LocationShareURLOption locationShareURLOption = new LocationShareURLOption();
            locationShareURLOption.location(new LatLng(lan, lon));
            locationShareURLOption.name(title);
            locationShareURLOption.snippet(content);
            shareUrlSearch.requestLocationShareUrl(locationShareURLOption);

        } catch (Exception e) {
            e.printStackTrace();
            ((LocationShareSender) callback).onSuccess("");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        try {
            //释放短url的请求
            shareUrlSearch.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        //判断定位权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION};
            if (EasyPermissions.hasPermissions(App.getInstance(), permissions)) {
                startLocation();
            }
        } else {
            startLocation();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        try {
            // If location never started, locationClient is null here and the exception is caught
            // and printed; setting it to null lets the next startLocation skip its stop step.
            locationClient.stop();
            locationClient.unRegisterLocationListener(locationListener);
            locationClient = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
