/*
 * Tracks whether the driver has reached the destination of the latest order and, after that, uses
 * location updates to trigger a new route when the car has moved away from the pickup point.
 * autoToDest schedules a check three seconds later that sets the shared volatile flag isArriveDest
 * when the latest order state is 2. updateLocationInfo does nothing until that flag is set, so
 * autoToDest must have run and succeeded first. Callers reach the single instance through
 * getInstance.
 */
package com.baidu.navisdk.adapter.sl;

import android.os.Handler;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.navisdk.adapter.impl.f_2;
import com.baidu.navisdk.adapter.sl.orderstate.BNOrderStateManager;
import com.baidu.navisdk.model.datastruct.d_2;
import com.baidu.navisdk.ui.routeguide.c_2;
import com.baidu.navisdk.util.common.LogUtil;

public class BNAutoToDestManager {
    private final static String TAG = "BNAutoToDestManager";

    /**
     * Volatile so that a write from the delayed task is seen by threads that later call
     * updateLocationInfo.
     */
    public volatile boolean isArriveDest = false;

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and the JVM's class
     * initialization makes that creation thread-safe.
     */
    private static final class Holder {
        private final static BNAutoToDestManager INSTANCE = new BNAutoToDestManager();
    }

    public static BNAutoToDestManager getInstance() {
        return Holder.INSTANCE;
    }

    // 3秒后若订单状态为2，则标记为已到达目的地
    public void autoToDest(){
        LogUtil.out(TAG, "autoToDest");
        // The Handler binds to the calling thread's Looper, so autoToDest must be called on a
        // thread that has one, or Android throws.
        Handler handler = new Handler();
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                int state = BNOrderStateManager.INSTANCE.getLastestOrderStateNum();
                // Only ever sets the flag to true; any other state leaves it as it was.
                if(state == 2){
                    isArriveDest = true;
                    LogUtil.out(TAG, "autoToDest, isArriveDest = " + isArriveDest);
                }
            }
        };
        handler.postDelayed(r, 3000);
    }

    /**
     * 根据当前位置判断是否需要重新算路
     */
    public void updateLocationInfo(d_2 locData) {
        if (locData == null) {
            return;
        }

        if(isArriveDest){
            BNOrderStateManager orderStateManager = BNOrderStateManager.INSTANCE;
            // Proceeds only while no valid route plan is recorded and f_2.e().c() returns true.
            if(!orderStateManager.isRoutePlanOK() && f_2.e().c()){
                LogUtil.out(TAG, "prepare calcRoute");
                BNOrderInfo info = orderStateManager.getLatestOrderInfo();
                double distance = 0;
                // Distance is computed only for GCJ02 coordinates; otherwise it stays 0 and the
                // check below returns. locData.b goes in the longitude slot and locData.a in the
                // latitude slot, matching the pickup node's argument order.
                if (SDKInitializer.getCoordType().equals(CoordType.GCJ02)) {
                    distance = BNShareLocationManager.getInstance().
                            getDistanceByType(locData.b, locData.a, info.pickupNode.getLongitude(), info.pickupNode.getLatitude(), "gcj02");
                }
                // A zero or negative distance is treated as no usable measurement, and no reroute
                // happens.
                if(distance <= 0){
                    LogUtil.out(TAG, "distance is zero");
                    return;
                }
                LogUtil.out(TAG, "distance is " + distance+", orderState is "+orderStateManager.getLastestOrderStateNum());
                // Reroutes only when the car is far from the pickup point and the order is still
                // in state 2. For example, a distance of 45 triggers it and 25 does not. The
                // route-plan flag is cleared before tryAgain so that the isRoutePlanOK check above
                // stays open until a new plan is recorded.
                if(distance > 30 && orderStateManager.getLastestOrderStateNum() == 2){
                    //退出轻导航并重新算路
                    f_2.e().quitLightNavi(false);
                    orderStateManager.setRoutePlanOK(false);
                    orderStateManager.tryAgain();
                    c_2.h().a(false);
                    c_2.h().b(false);
                }
            }
        }
    }
}
