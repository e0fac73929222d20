/*
 * Ties the map's long-press and marker-tap events to an in-memory list of MapMarker objects that
 * is also persisted through MarkDao. Each drawn overlay carries only the marker's id in its
 * extra-info Bundle, and a tap looks that id up in the list. Create, delete and edit change the
 * list and the DAO but never the overlays themselves; create and delete only post
 * UpdateMapMarkerEvent, and the map shows the change only when setMapMarkVisible runs again. The
 * owner must register the instance as a lifecycle observer so the map listeners are released.
 */
package com.dramenix.dragonmap.ui.home.online;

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
import app.storage.MarkDao;
import com.dramenix.dragonmap.common.eventbus.ShareLocationEvent;
import com.dramenix.dragonmap.common.eventbus.UpdateMapMarkerEvent;
import com.dramenix.dragonmap.model.online.MapMarker;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;
import app.map.ToastHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the markers loaded from MarkDao in memory and draws them on the map. A long press
 * creates a marker; tapping one opens a preview with edit, delete and share. The map listeners are
 * set in the constructor and cleared on ON_DESTROY.
 */
public class MapMarkManager implements LifecycleObserver, BaiduMap.OnMapLongClickListener, BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener {

    /**
     * Bundle key under which each overlay stores its marker id. It is written in setMapMarkVisible
     * and read in onMarkerClick.
     */
    private final String PARAMS_ID = "id";

    private Activity        mActivity;
    private BaiduMap        mBaiduMap;
    private BitmapDescriptor mBitmap;
    /**
     * Loaded once in the constructor. After that it is the source every redraw and every tap
     * lookup reads from.
     */
    private List<MapMarker> mMapMarkerList;

    public MapMarkManager(Activity activity, BaiduMap mBaiduMap) {
        this.mBaiduMap = mBaiduMap;
        this.mActivity = activity;

        // One shared icon descriptor for every marker overlay.
        mBitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker);
        // Registering here replaces any long-press, marker-click or map-click listener already set
        // on this BaiduMap.
        mBaiduMap.setOnMapLongClickListener(this);
        mBaiduMap.setOnMarkerClickListener(this);
        mBaiduMap.setOnMapClickListener(this);

        mMapMarkerList = MarkDao.getInstance(App.getInstance()).loadMarkers();
    }

    /**
     * Rebuilds the overlays from the list. The visible flag set to false hides them, and
     * isShowHint picks whether an empty list shows the first-time hint dialog.
     */
    public void setMapMarkVisible(boolean visible, boolean isShowHint) {
        // Clears every overlay on the map, not just markers. Hiding is therefore done by simply
        // not re-adding anything.
        mBaiduMap.clear();
        if (visible) {
            // A null list and an empty list are treated the same and lead to the hint branch.
            if (mMapMarkerList != null
                    && mMapMarkerList.size() != 0) {
                MarkerOptions option;
                for (MapMarker mapMarker : mMapMarkerList) {
                    option = new MarkerOptions()
                            .position(new LatLng(
                                    mapMarker.getLatitude(),
                                    mapMarker.getLongitude()
                            ))
                            .icon(mBitmap);
                    // Only the id travels with the overlay. Title and description are fetched from
                    // the list when the marker is tapped.
                    Bundle bundle = new Bundle();
                    bundle.putString(PARAMS_ID, mapMarker.getId());
                    option.extraInfo(bundle);
                    mBaiduMap.addOverlay(option);
                }
            } else {
                if (isShowHint) {
                    // The dialog decides for itself whether to appear, so this call may show
                    // nothing.
                    NoHaveMapMarkerDialog.createAndShow(mActivity);
                }
            }
        }
    }

    @Override
    public void onMapPoiClick(MapPoi mapPoi) {

    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // The dialog validates the input and builds the MapMarker. The lambda's boolean tells it
        // whether to close: true closes it, false leaves it open with the input kept.
        MapMarkerDialog.showForCreate(
                mActivity,
                latLng.longitude,
                latLng.latitude,
                marker -> {
                    try {
                        // Added to the list before saving, so a later setMapMarkVisible draws it
                        // without reloading from the DAO.
                        mMapMarkerList.add(marker);
                        MarkDao.getInstance(App.getInstance()).saveMarker(marker);
                        // Nothing is added to the map here. The new marker appears only after a
                        // redraw, for example triggered through this event.
                        EventBus.getDefault().post(new UpdateMapMarkerEvent());
                        ToastHelper.makeText(
                                App.getInstance(),
                                R.string.dialog_create_map_marker_finish,
                                Toast.LENGTH_SHORT
                        ).show();
                        AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_ONLINE_MAP, AnalyzeUtil.KEY_ACTION, "create_marker_finish");
                        return true;
                    } catch (Exception e) {
                        ToastHelper.makeText(
                                App.getInstance(),
                                R.string.dialog_create_map_marker_lost,
                                Toast.LENGTH_SHORT
                        ).show();
                        e.printStackTrace();
                        // Returning false keeps the create dialog open so the user can retry.
                        return false;
                    }
                }
        );
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Clearing all three listeners stops the map from calling back into this manager, and its
        // Activity, after destruction.
        mBaiduMap.setOnMapLongClickListener(null);
        mBaiduMap.setOnMarkerClickListener(null);
        mBaiduMap.setOnMapClickListener(null);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Bundle bundle = marker.getExtraInfo();
        // The id is a string holding the marker's creation time in milliseconds, as set by
        // MapMarkerDialog.
        String localName = bundle.getString(PARAMS_ID);
        if (!TextUtils.isEmpty(localName)) {
            // 通过ID，在已加载的列表中找到对应实体
            // 找到后，展示一个Dialog，
            // Dialog上有编辑、删除、分享按钮
            MapMarker mapMarker = null;
            // Linear search by id. The first match wins.
            for (MapMarker m : mMapMarkerList) {
                if (localName.equals(m.getId())) {
                    mapMarker = m;
                    break;
                }
            }
            if (mapMarker == null) {
                // An overlay whose id is no longer in the list is ignored, but the tap is still
                // consumed.
                return true;
            }
            PreviewMapMarkerDialog.tryToShow(
                    mActivity,
                    mapMarker,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog hands back the marker through the clicked view's tag.
                            // This local shadows the outer mapMarker.
                            MapMarker mapMarker = (MapMarker) v.getTag();
                            if (v.getId() == R.id.edit_btn) {
                                AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_ONLINE_MAP, AnalyzeUtil.KEY_ACTION, "preview_marker_dlg_edit");
                                // The edit dialog changes this same object in place, so the list
                                // sees the new title and description without being reloaded.
                                MapMarkerDialog.showForEdit(mActivity, mapMarker);
                            } else if (v.getId() == R.id.del_btn) {
                                AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_ONLINE_MAP, AnalyzeUtil.KEY_ACTION, "preview_marker_dlg_del");
                                // No break here, so if several entries shared the id, the last one
                                // would be removed.
                                int valueIndex = -1;
                                for (int i = 0; i < mMapMarkerList.size(); i++) {
                                    if (localName.equals(mMapMarkerList.get(i).getId())) {
                                        valueIndex = i;
                                    }
                                }
                                if (valueIndex >= 0) {
                                    // Removed by index from the list and by id from the DAO. The
                                    // overlay stays on the map until the next redraw.
                                    mMapMarkerList.remove(valueIndex);
                                    MarkDao.getInstance(App.getInstance()).deleteMarker(localName);
                                    ToastHelper.makeText(
                                            App.getInstance(),
                                            R.string.dialog_delete_map_marker_finish,
                                            Toast.LENGTH_SHORT
                                    ).show();
                                    EventBus.getDefault().post(new UpdateMapMarkerEvent());
                                }
                            } else if (v.getId() == R.id.share_btn) {
                                AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_ONLINE_MAP, AnalyzeUtil.KEY_ACTION, "preview_marker_dlg_share");
                                // Sharing is handed off entirely through the event carrying the
                                // marker.
                                EventBus.getDefault().post(new ShareLocationEvent(mapMarker));
                            }
                        }
                    }
            );
        }
        // Returning true marks every marker tap as handled, including ones without an id.
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }
}
