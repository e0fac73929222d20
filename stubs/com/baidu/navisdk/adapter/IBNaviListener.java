// Stand-in for the Baidu Navi SDK's IBNaviListener (not served): guidance events.
package com.baidu.navisdk.adapter;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;

import com.baidu.navisdk.adapter.struct.BNHighwayInfo;
import com.baidu.navisdk.adapter.struct.BNRoadCondition;
import com.baidu.navisdk.adapter.struct.BNaviInfo;
import com.baidu.navisdk.adapter.struct.BNaviLocation;
import com.baidu.navisdk.ui.routeguide.model.RGLineItem;

import java.util.List;

public interface IBNaviListener {
    enum MapStateMode {NORTH, CAR3D, OVERVIEW}

    enum DayNightMode {DAY, NIGHT}

    enum Action {SHOW, UPDATE, HIDE}

    void onMapStateChange(MapStateMode mode);

    void onNaviGuideEnd();

    void onLocationChange(BNaviLocation location);

    void onDayNightChanged(DayNightMode mode);

    void onGuideInfoUpdate(BNaviInfo info);

    void onSpeedUpdate(int currentSpeed, int speedLimit);

    void onLaneInfoUpdate(Action action, List<RGLineItem> lane);

    void onMainSideBridgeUpdate(int type);

    void onRoadNameUpdate(String roadName);

    void onRemainInfoUpdate(int remainDistance, int remainTime);

    void onHighWayInfoUpdate(Action action, BNHighwayInfo info);

    void onEnlargeMapUpdate(Action action, View mapView, String name, int segmentNum, String distance, Bitmap bitmap);

    void onViaListRemainInfoUpdate(Message msg);

    void onFastExitWayInfoUpdate(Action action, String name, int type, String distance);

    void onNotificationShow(String message);

    void onRoadConditionInfoUpdate(double distanceToDestination, List<BNRoadCondition> roadConditions);

    void onArriveDestination();

    void onHeavyTraffic();

    void onYawingSuccess();

    void onYawingArriveViaPoint(int pointId);

    void onArrivedWayPoint(int index);

    void onStartYawing(String startStation);
}
