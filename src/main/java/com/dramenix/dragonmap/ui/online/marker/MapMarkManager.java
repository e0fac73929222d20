/*
 * Puts saved markers on a BaiduMap and handles map gestures. A long press starts a location share
 * for the pressed point. A marker tap opens an info dialog for sharing, deleting or finding that
 * marker, and plain taps go to the caller's listener. The marker list comes from MarkerStore at
 * construction; adding and deleting update that list and the store, then post MarkersChangedEvent
 * on the default EventBus. refreshMarkers rebuilds the overlays from the list, and each overlay
 * carries the marker id that onMarkerClick reads back.
 */
package com.dramenix.dragonmap.ui.online.marker;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.data.db.MarkerStore;
import com.dramenix.dragonmap.data.event.MarkerSelectedEvent;
import com.dramenix.dragonmap.data.event.MarkersChangedEvent;
import com.dramenix.dragonmap.util.toast.ToastUtils;
import com.dramenix.dragonmap.model.map.MapMarker;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * - 响应 长按地图添加标记
 * - 响应 点击标记事件
 * - 软件启动时初始化 Markers列表，添加、删除 标记时同步更新
 */

public class MapMarkManager implements LifecycleObserver, BaiduMap.OnMapLongClickListener,
        BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener {

    private Activity activity;
    private BaiduMap baiduMap;
    private List<MapMarker> markers;

    private BitmapDescriptor markerIcon;

    private BaiduMap.OnMapClickListener clickListener;

    /**
     * Registers this object as the map's long-click, marker-click and click listener, replacing
     * any set before; clickListener may be null.
     */
    public MapMarkManager(Activity activity, BaiduMap baiduMap, BaiduMap.OnMapClickListener clickListener) {
        this.baiduMap = baiduMap;
        this.activity = activity;
        this.clickListener = clickListener;
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_mark);
        this.baiduMap.setOnMapLongClickListener(this);
        this.baiduMap.setOnMarkerClickListener(this);
        this.baiduMap.setOnMapClickListener(this);
        markers = MarkerStore.getInstance(App.getInstance()).getMarkers();
    }

    /**
     * 新增标记
     */
    public boolean addMarker(MapMarker mapMarker) {
        // Returns true with a success toast only if adding, saving and posting all complete
        // without throwing; any exception gives false and a failure toast.
        boolean success;
        try {
            markers.add(mapMarker);
            MarkerStore.getInstance(App.getInstance()).saveMarker(mapMarker);
            EventBus.getDefault().post(new MarkersChangedEvent());
            success = true;
            ToastUtils.makeText(App.getInstance(), R.string.marker_save_succeed, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            success = false;
            ToastUtils.makeText(App.getInstance(), R.string.marker_save_fail, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 清除在地图上的图标，然后重新渲染
     */
    public void refreshMarkers(boolean showMarkers, boolean showNoMarkerHint) {
        // Clearing first removes every overlay, so each marker appears once after a refresh; with
        // showMarkers false the map is left empty.
        baiduMap.clear();
        if (showMarkers) {
            if (markers != null && markers.size() != 0) {
                for (MapMarker mapMarker : markers) {
                    MarkerOptions overlayOptions = new MarkerOptions()
                            .position(new LatLng(mapMarker.getLatitude(), mapMarker.getLongitude())) // 标记位置纬度经度
                            .icon(markerIcon); // 自定义标记的图片
                    Bundle bundle = new Bundle();
                    // The id stored here is the key onMarkerClick uses to find the tapped marker
                    // in the list.
                    bundle.putString("id", mapMarker.getId());
                    overlayOptions.extraInfo(bundle);
                    baiduMap.addOverlay(overlayOptions);
                }
            } else {
                // 没有标记，输出提示
                if (showNoMarkerHint) {
                    // The hint shows only when markers are requested and the list is null or
                    // empty.
                    NoMarkerHint.show(activity);
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        baiduMap.setOnMapLongClickListener(null);
        baiduMap.setOnMarkerClickListener(null);
        baiduMap.setOnMapClickListener(null);
    }

    /**
     * 转发地图被单击的回调
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (clickListener != null) {
            clickListener.onMapClick(latLng);
        }
    }

    @Override
    public void onMapPoiClick(MapPoi mapPoi) {

    }

    @Override
    public void onMapLongClick(final LatLng latLng) {

        ShareRequester shareRequester = new ShareRequester();
        final MapLongClickHandler handler = new MapLongClickHandler(this);
        // Passes longitude before latitude, with an empty title and description; the callback gets
        // the same coordinates and a handler tied to this manager.
        shareRequester.requestShare(activity, latLng.longitude, latLng.latitude, "",
                "", new ShareLocationCallback(shareRequester, latLng.longitude, latLng.latitude, handler));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker without an id skips the dialog, and the tap is still consumed.
        final String markerId = marker.getExtraInfo().getString("id");
        if (!TextUtils.isEmpty(markerId)) {
            MapMarker mapMarker = null;
            // 获取点击的标记
            for (MapMarker m : markers) {
                if (markerId.equals(m.getId())) {
                    mapMarker = m;
                    break;
                }
            }
            // A marker no longer in the list is ignored, but returning true still consumes the
            // tap.
            if (mapMarker == null) {
                return true;
            }
            MarkerInfoDialog.show(activity, mapMarker, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    com.bytedance.applog.l.a.onClick(v);
                    // The dialog is expected to tag the clicked view with its MapMarker.
                    MapMarker mapMarker = (MapMarker) v.getTag(); // 触发点击事件的marker
                    // 分享地图信息
                    if (v.getId() == R.id.markerinfo_dialog_share) {
                        ShareRequester shareRequester = new ShareRequester();
                        Activity activity2 = activity;
                        shareRequester.requestShare(activity2, mapMarker.getLongitude(),
                                mapMarker.getLatitude(), mapMarker.getTitle(), mapMarker.getDesc(),
                                new ShareMarkerCallback(shareRequester, mapMarker, activity2));
                    } else if (v.getId() == R.id.markinfo_delete_dialog_delete) { // 删除标记
                        int removeIndex = -1;
                        // 查找这个标记在链表中的索引
                        for (int i = 0; i < markers.size(); i++) {
                            if (markerId.equals(markers.get(i).getId())) {
                                removeIndex = i;
                            }
                        }
                        if (removeIndex >= 0) {
                            markers.remove(removeIndex);
                            MarkerStore.getInstance(App.getInstance()).deleteMarker(markerId);
                            ToastUtils.makeText(App.getInstance(), R.string.marker_delete_succeed, Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new MarkersChangedEvent());
                        }
                    } else if (v.getId() == R.id.markinfo_dialog_find) { // 找到标记
                        // Only posts the selected marker on the default EventBus; this manager
                        // does nothing else for this button.
                        EventBus.getDefault().post(new MarkerSelectedEvent(mapMarker));
                    }
                }
            });
        }
        // Returning true tells the map the tap was handled.
        return true;
    }
}
