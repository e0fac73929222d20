/*
 * Finds a named district with the map service's district search and draws its boundary. Each
 * returned polyline becomes a dotted outline plus a translucent fill, and the camera fits the
 * bounds of all points. doSearch starts the asynchronous search, and the result comes back in
 * onGetDistrictResult, the listener set in the constructor. onDestroy releases the search object;
 * the map activity calls it when it is destroyed.
 */
package com.dramenix.dragonmap.ui.home.online;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.DistrictSearch;
import com.baidu.mapapi.search.district.DistrictSearchOption;
import com.baidu.mapapi.search.district.OnGetDistricSearchResultListener;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import app.map.ToastHelper;

import java.util.List;

public class SearchManager implements OnGetDistricSearchResultListener {
    private Activity mActivity;
    private DistrictSearch mDistrictSearch;
    private BaiduMap mBaiduMap;

    public SearchManager(Activity activity, BaiduMap baiduMap) {
        this.mBaiduMap = baiduMap;
        this.mActivity = activity;

        // 创建DistrictSearch实例
        mDistrictSearch = DistrictSearch.newInstance();

        // 设置搜索监听
        mDistrictSearch.setOnDistrictSearchListener(this);
    }

    public void doSearch(String key) {
        // A blank or whitespace-only key does not search; it shows the hint toast instead.
        if (key.trim().length() > 0) {
            ToastHelper.makeText(App.getInstance(), "请稍后", Toast.LENGTH_SHORT).show();

            // The same text is given as both city name and district name, so either kind of name
            // can match.
            mDistrictSearch.searchDistrict((new DistrictSearchOption())
                    .cityName(key).districtName(key));
        } else {
            ToastHelper.makeText(App.getInstance(), R.string.online_map_search_hint, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetDistrictResult(DistrictResult districtResult) {
        try {
            // Runs before the result check, so even a failed search removes every overlay on the
            // map, including earlier boundaries and any markers.
            mBaiduMap.clear();

            if (districtResult == null || districtResult.error != SearchResult.ERRORNO.NO_ERROR) {
                ToastHelper.makeText(App.getInstance(), "未找到该区域", Toast.LENGTH_SHORT).show();
                return;
            }

            // The keyboard is hidden only when the search succeeded.
            closeInputMethod();

            List<List<LatLng>> polyLines = districtResult.getPolylines();
            // With no polylines the map stays cleared and the camera does not move.
            if (polyLines == null) {
                return;
            }

            // Collects every point of every line, so the final bounds cover all parts of a
            // district made of several pieces.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (List<LatLng> line : polyLines) {
                // 添加边界路线
                OverlayOptions ooPolyline = new PolylineOptions()
                        .width(5)
                        .points(line)
                        .dottedLine(true)
                        .color(0xFF14AAED);
                mBaiduMap.addOverlay(ooPolyline);

                // 添加多边形
                OverlayOptions ooPolygon = new PolygonOptions()
                        .points(line)
                        .fillColor(0x1114AAED);
                mBaiduMap.addOverlay(ooPolygon);

                for (LatLng latLng : line) {
                    builder.include(latLng);
                }
            }

            // Moves the camera at once with no animation, zooming so that all collected points
            // fit.
            mBaiduMap.setMapStatus(
                    MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        } catch (Exception e) {
            ToastHelper.makeText(App.getInstance(), R.string.online_map_search_error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        mDistrictSearch.destroy();
    }

    private void closeInputMethod() {
        // If no view has focus, getCurrentFocus returns null. The exception is caught and the
        // keyboard stays as it is.
        try {
            ((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
