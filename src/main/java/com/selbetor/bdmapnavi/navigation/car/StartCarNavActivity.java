/*
 * Hosts the navigation SDK's turn-by-turn guidance screen in full screen. onCreate starts
 * navigation on the current route result, registers this activity as both the guidance view
 * listener and the navigation listener, and uses the view returned by the route guide manager as
 * its content. Each lifecycle callback and configuration change is forwarded to the route guide
 * manager. The back key is swallowed, so the screen closes through onNaviBackClick, which arrival
 * also calls: it drops both listeners, posts ArriveDestEvent and finishes.
 */
package com.selbetor.bdmapnavi.navigation.car;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNaviListener;
import com.baidu.navisdk.adapter.IBNaviViewListener;
import com.baidu.navisdk.adapter.struct.BNGuideConfig;
import com.baidu.navisdk.adapter.struct.BNHighwayInfo;
import com.baidu.navisdk.adapter.struct.BNRoadCondition;
import com.baidu.navisdk.adapter.struct.BNaviInfo;
import com.baidu.navisdk.adapter.struct.BNaviLocation;
import com.baidu.navisdk.ui.routeguide.model.RGLineItem;
import com.selbetor.bdmapnavi.navigation.event.ArriveDestEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 开始导航
 */
public class StartCarNavActivity extends AppCompatActivity implements IBNaviViewListener, IBNaviListener {
    public static void start(Context context) {
        // The given context starts the activity as is; no extras or intent flags are added, so the
        // route comes from the SDK's current route result.
        Intent intent = new Intent(context, StartCarNavActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards each configuration change this activity receives to the route guide manager.
        BaiduNaviManagerFactory.getRouteGuideManager().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The title feature and fullscreen flags are applied before super.onCreate and before any
        // content is set, since window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Navigation is started on the route result, and both listeners are registered, before the
        // guide manager creates the guidance view; the "add_map" flag travels in the guide config
        // params as given.
        BaiduNaviManagerFactory.getRouteResultManager().startNavi();
        Bundle bundle = new Bundle();
        bundle.putBoolean("add_map", true);
        BaiduNaviManagerFactory.getRouteGuideManager().setNaviViewListener(this);
        BaiduNaviManagerFactory.getRouteGuideManager().setNaviListener(this);
        View naviView =
                BaiduNaviManagerFactory.getRouteGuideManager().onCreate(this, new BNGuideConfig.Builder()
                        .params(bundle)
                        .build());
        setContentView(naviView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The boolean is passed as given to the guide manager's teardown.
        BaiduNaviManagerFactory.getRouteGuideManager().onDestroy(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           // Returning true consumes the back key, so leaving this screen depends on
           // onNaviBackClick.
           return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNaviBackClick() {
        // Both listeners are cleared before finishing, so the SDK stops calling back into this
        // activity.
        BaiduNaviManagerFactory.getRouteGuideManager().setNaviViewListener(null);
        BaiduNaviManagerFactory.getRouteGuideManager().setNaviListener(null);

        // ArriveDestEvent is posted on every exit through here, whether it came from the SDK's
        // back control or from arrival.
        EventBus.getDefault().post(new ArriveDestEvent());

        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each lifecycle step is forwarded after the superclass call, keeping the guide manager in
        // step with this activity.
        BaiduNaviManagerFactory.getRouteGuideManager().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BaiduNaviManagerFactory.getRouteGuideManager().onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        BaiduNaviManagerFactory.getRouteGuideManager().onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        BaiduNaviManagerFactory.getRouteGuideManager().onStop();
    }

    /**
     * This and the following callbacks have empty bodies because the interfaces require them;
     * among them only onArriveDestination acts.
     */
    @Override
    public void onMapClicked(double x, double y) {

    }

    @Override
    public void onMapStateChange(IBNaviListener.MapStateMode mode) {

    }

    @Override
    public void onMainInfoPanCLick() {

    }

    @Override
    public void onBottomBarClick(IBNaviViewListener.Action action) {

    }

    @Override
    public void onNaviTurnClick() {

    }

    @Override
    public void onNaviSettingClick() {

    }

    @Override
    public void onNaviGuideEnd() {

    }

    @Override
    public void onLocationChange(BNaviLocation locationData) {

    }

    @Override
    public void onDayNightChanged(IBNaviListener.DayNightMode mode) {

    }

    @Override
    public void onGuideInfoUpdate(BNaviInfo naviGuideModel) {

    }

    @Override
    public void onSpeedUpdate(int currentSpeed, int speedLimit) {

    }

    @Override
    public void onFullViewWindowClick(boolean isFullView) {

    }

    @Override
    public void onRefreshBtnClick() {

    }

    @Override
    public void onLaneInfoUpdate(IBNaviListener.Action action, List<RGLineItem> lane) {

    }

    @Override
    public void onMainSideBridgeUpdate(int type) {

    }

    @Override
    public void onRoadNameUpdate(String roadName) {

    }

    @Override
    public void onRemainInfoUpdate(int remainDistance, int remainTime) {

    }

    @Override
    public void onHighWayInfoUpdate(IBNaviListener.Action action, BNHighwayInfo highwayInfo) {

    }

    @Override
    public void onEnlargeMapUpdate(IBNaviListener.Action action, View mapView, String name, int segmentNum, String distance, Bitmap bitmapEnlargeMap) {

    }

    @Override
    public void onViaListRemainInfoUpdate(Message msg) {

    }

    @Override
    public void onFastExitWayInfoUpdate(IBNaviListener.Action action, String name, int type, String distance) {

    }

    @Override
    public void onNotificationShow(String message) {

    }

    @Override
    public void onRoadConditionInfoUpdate(double distanceToDestination, List<BNRoadCondition> roadConditionList) {

    }

    @Override
    public void onArriveDestination() {
        // Arrival reuses the back-click path, so both end by clearing listeners, posting
        // ArriveDestEvent and finishing.
        onNaviBackClick();
    }

    @Override
    public void onHeavyTraffic() {
    }

    @Override
    public void onMapMoved() {

    }

    @Override
    public void onZoomLevelChange(int level) {

    }

    @Override
    public void onYawingSuccess() {

    }

    @Override
    public void onYawingArriveViaPoint(int pointId) {

    }

    @Override
    public void onArrivedWayPoint(int index) {

    }

    @Override
    public void onStartYawing(String startStation) {

    }

    @Override
    public void onFullViewButtonClick(boolean isFullView) {

    }

    @Override
    public void onFloatViewClicked() {

    }
}
