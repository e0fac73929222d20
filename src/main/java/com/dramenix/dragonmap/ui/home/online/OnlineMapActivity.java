/*
 * Runs an online map screen with a district search box, a button that centres on the user's
 * location, a toggle for check-in markers, and sharing of a marker's location as a short link.
 * onCreate registers with EventBus, wires the plain views, sets up the map, and then creates the
 * managers that the click handlers call at click time. OnlineLocationManager and the orientation
 * sensor manager follow the activity lifecycle on their own. The sensor callback reads the
 * location manager's latitude and longitude to draw the heading on the my-location marker. The
 * MapView is driven by hand through onResume, onPause and onDestroy.
 */
package com.dramenix.dragonmap.ui.home.online;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import ads.AdManager;
import com.dramenix.dragonmap.common.eventbus.ShareLocationEvent;
import com.dramenix.dragonmap.common.eventbus.UpdateMapMarkerEvent;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.common.widget.MapProgressDialog;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;
import app.map.ToastHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 在线地图页
 */
public class OnlineMapActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Request code for the fine-location request. onPermissionsGranted does not check it and asks
     * for a location on any grant.
     */
    private static final int REQUEST_CODE_GET_LOCATION = 10;

    private MapView mMapView;
    private CheckBox mCheckBox;
    private EditText mEditText;

    private BaiduMap mBaiduMap;
    private OnlineLocationManager mLocationMgr;
    private SearchManager mSearchManager;
    private MapMarkManager mMarkManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_online_map);

        // Unregistered in onDestroy. Both @Subscribe handlers run on the main thread.
        EventBus.getDefault().register(this);

        // The order matters: initManager needs mBaiduMap from initMapView. initNormalView only
        // reads the managers inside click lambdas, so they may still be null while it runs.
        initNormalView();
        initMapView();
        initManager();

        AdManager.showInter(this, "inter");

        // 记录进入[地图页]
        AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_ONLINE_MAP, AnalyzeUtil.KEY_ACTION, "show");
    }

    private void initNormalView() {
        mEditText = findViewById(R.id.edit);
        // Only the keyboard's search action is consumed, by returning true. Other editor actions
        // return false, so their default handling still runs.
        mEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mSearchManager.doSearch(mEditText.getText().toString());
                return true;
            }

            return false;
        });

        ImageView clearIv = findViewById(R.id.clear_iv);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while there is text. INVISIBLE keeps its layout space,
                // so the field does not shift.
                clearIv.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearIv.setOnClickListener(v -> mEditText.setText(""));

        // 搜索
        findViewById(R.id.search_btn).setOnClickListener(v -> mSearchManager.doSearch(mEditText.getText().toString()));

        // 定位
        findViewById(R.id.loc_btn).setOnClickListener(v -> {
            AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_ONLINE_MAP, AnalyzeUtil.KEY_ACTION, "loc_clk");

            // Runtime permission exists only from API 23. When the permission is missing, this
            // requests it and returns, and the location request then comes from
            // onPermissionsGranted instead of animating here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
                if (!EasyPermissions.hasPermissions(App.getInstance(), perms)) {
                    EasyPermissions.requestPermissions(OnlineMapActivity.this,
                            getString(R.string.tip_no_permission_location), REQUEST_CODE_GET_LOCATION, perms);
                    return;
                }
            }

            // Both coordinates must be positive to count as a fix; they are presumably 0 until the
            // first location arrives. For example, 39.9 and 116.4 animate to that point at zoom
            // 16, while any point with a negative latitude or longitude never animates.
            if (mLocationMgr.latitude > 0 && mLocationMgr.longitude > 0) {
                MapStatusUpdate mapStatusUpdate =
                        MapStatusUpdateFactory.newLatLngZoom(new LatLng(mLocationMgr.latitude, mLocationMgr.longitude), 16.0f);
                mBaiduMap.animateMapStatus(mapStatusUpdate);

                AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_ONLINE_MAP, AnalyzeUtil.KEY_ACTION, "loc_anim");
            }
        });

        // 打卡点
        mCheckBox = findViewById(R.id.mark_visible_btn);
        // isChecked is already the new state when the click listener runs. This call passes true
        // as the second argument, while the event handler passes false.
        mCheckBox.setOnClickListener(v -> mMarkManager.setMapMarkVisible(mCheckBox.isChecked(), true));
    }

    private void initMapView() {
        mMapView = findViewById(R.id.map);
        mBaiduMap = mMapView.getMap();
        // Rotation is turned off. The my-location layer uses NORMAL mode, so the map does not
        // follow the user, with direction drawing on and the default icon (null).
        mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMyLocationConfiguration(
                new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                        true, null));
    }

    /**
     * 初始化地图相关管理器
     */
    private void initManager() {
        // 定位
        mLocationMgr = new OnlineLocationManager(mBaiduMap);
        // The location manager gets lifecycle events directly, so the activity never starts or
        // stops it itself.
        getLifecycle().addObserver(mLocationMgr);

        // 方向传感器(控制定位图标的方向)
        getLifecycle().addObserver(new OnlineOrientationSensorManager((direction, accuracy) -> {
            // Headings are dropped until a positive fix exists. Each reported heading rebuilds
            // MyLocationData from the latest coordinates, which moves the marker as well as
            // turning it.
            if (mLocationMgr.latitude > 0 && mLocationMgr.longitude > 0) {
                MyLocationData locData = new MyLocationData.Builder()
                        .latitude(mLocationMgr.latitude)
                        .longitude(mLocationMgr.longitude)
                        .direction(direction).accuracy(accuracy)
                        .build();
                mBaiduMap.setMyLocationData(locData);
            }
        }));

        // 搜索
        mSearchManager = new SearchManager(this, mBaiduMap);

        // 打卡点
        mMarkManager = new MapMarkManager(this, mBaiduMap);
    }

    /**
     * 更新地图打卡点事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMapMarkerEvent(UpdateMapMarkerEvent event) {
        try {
            // setChecked does not fire the OnClickListener, so marker visibility is set explicitly
            // on the next line.
            mCheckBox.setChecked(true);
            mMarkManager.setMapMarkVisible(true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享位置事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareLocationEvent(ShareLocationEvent event) {
        try {
            MapProgressDialog.showProgressDialog(this);
            // The name is the logged-in user's name with an "@" prefix, or a fixed app name for
            // guests.
            String atName = UserProxy.getInstance().isLogin() ? "@" + UserProxy.getInstance().getUser().getName() : "@中国地图App";
            // The progress dialog stays open until the callback runs. If getShortLink throws
            // synchronously, the catch below closes the dialog and shows the error toast instead.
            mLocationMgr.getShortLink(
                    event.data.getLatitude(), event.data.getLongitude(), atName, event.data.getTitle(),
                    url -> {
                        MapProgressDialog.closeProgressDialog();

                        // A null or empty URL means the link failed. The user gets an error toast
                        // and no share sheet opens.
                        if (TextUtils.isEmpty(url)) {
                            ToastHelper.makeText(App.getInstance(), R.string.error_unknown, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Sends the link as plain text through ACTION_SEND, so any app that takes
                        // text can receive it.
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_TEXT, String.format("这是朕的打卡点，爱卿来看看吧：%s", url));
                        share.setType("text/plain");
                        startActivity(share);
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            MapProgressDialog.closeProgressDialog();
            ToastHelper.makeText(App.getInstance(), R.string.error_unknown, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Releases the district search before the map view is destroyed.
        mSearchManager.onDestroy();

        //在activity执行onDestroy时必须调用mMapView.onDestroy()
        mMapView.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        try {
            mLocationMgr.doRequestLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This is the return from the system settings screen that AppSettingsDialog opened.
        // Location is retried whatever the result code, since the user may have granted the
        // permission there.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            try {
                mLocationMgr.doRequestLocation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The settings dialog appears only after "don't ask again". An ordinary denial does
        // nothing, and the next button press asks again.
        if (EasyPermissions.somePermissionPermanentlyDenied(OnlineMapActivity.this, perms)) {
            new AppSettingsDialog.Builder(OnlineMapActivity.this).build().show();
        }
    }
}
