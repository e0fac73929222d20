// Stand-in for the Baidu Navi SDK's BaiduNaviManagerFactory (not served; the engine is native
// code that isn't here): init reports initStart then initFailed, so isInited() stays false; the
// managers keep what they are given, route plans answer "failed" (message 1003) and the guide
// view is an empty view.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.navisdk.adapter.struct.BNGuideConfig;
import com.baidu.navisdk.adapter.struct.BNTTsInitConfig;
import com.baidu.navisdk.adapter.struct.BNaviInitConfig;

import java.util.List;

public class BaiduNaviManagerFactory {
    private static final NaviManager NAVI = new NaviManager();
    private static final TTSManager TTS = new TTSManager();
    private static final MapManager MAP = new MapManager();
    private static final RouteResultSettingManager RESULT_SETTINGS = new RouteResultSettingManager();
    private static final RouteResultManager RESULT = new RouteResultManager();
    private static final RouteGuideManager GUIDE = new RouteGuideManager();
    private static final RoutePlanManager PLAN = new RoutePlanManager();

    public static NaviManager getBaiduNaviManager() {
        return NAVI;
    }

    public static TTSManager getTTSManager() {
        return TTS;
    }

    public static MapManager getMapManager() {
        return MAP;
    }

    public static RouteResultSettingManager getRouteResultSettingManager() {
        return RESULT_SETTINGS;
    }

    public static RouteResultManager getRouteResultManager() {
        return RESULT;
    }

    public static RouteGuideManager getRouteGuideManager() {
        return GUIDE;
    }

    public static RoutePlanManager getRoutePlanManager() {
        return PLAN;
    }

    public static class NaviManager implements IBaiduNaviManager {
        @Override
        public boolean isInited() {
            return false;
        }

        @Override
        public void init(Context context, BNaviInitConfig config) {
            if (config.naviInitListener != null) {
                config.naviInitListener.initStart();
                config.naviInitListener.initFailed(-1);
            }
        }
    }

    public static class TTSManager {
        private BNTTsInitConfig config;

        /**
         * Only keeps the config in this stub; the SDK starts its speech engine with it.
         */
        public void initTTS(BNTTsInitConfig config) {
            this.config = config;
        }
    }

    public static class MapManager {
        private ViewGroup attachedTo;

        public void attach(ViewGroup container) {
            attachedTo = container;
        }

        public void detach(ViewGroup container) {
            if (attachedTo == container) {
                attachedTo = null;
            }
        }

        public ViewGroup getAttachedContainer() {
            return attachedTo;
        }

        public void onResume() {
        }

        public void onPause() {
        }
    }

    public static class RouteResultSettingManager {
        public void setRouteMargin(int left, int top, int right, int bottom) {
        }
    }

    public static class RouteResultManager {
        /**
         * Always null in this stub, unlike the SDK, which gives a bundle describing the planned
         * routes.
         */
        public Bundle getRouteInfo() {
            return null;
        }

        public void fullView() {
        }

        /**
         * Does nothing in this stub; the SDK starts guidance along the selected route.
         */
        public void startNavi() {
        }

        public void onResume() {
        }

        public void onPause() {
        }

        public void onDestroy() {
        }
    }

    public static class RouteGuideManager {
        private IBNaviViewListener naviViewListener;
        private IBNaviListener naviListener;
        private int selectedRoute;

        public void selectRoute(int index) {
            selectedRoute = index;
        }

        public void setNaviViewListener(IBNaviViewListener listener) {
            naviViewListener = listener;
        }

        public void setNaviListener(IBNaviListener listener) {
            naviListener = listener;
        }

        public IBNaviViewListener getNaviViewListener() {
            return naviViewListener;
        }

        public IBNaviListener getNaviListener() {
            return naviListener;
        }

        public View onCreate(Activity activity, BNGuideConfig config) {
            return new FrameLayout(activity);
        }

        public void onConfigurationChanged(Configuration newConfig) {
        }

        public void onStart() {
        }

        public void onResume() {
        }

        public void onPause() {
        }

        public void onStop() {
        }

        public void onDestroy(boolean isNeedClose) {
        }
    }

    public static class RoutePlanManager {
        /**
         * The nodes, preference and extras are ignored and the message is sent at once; the SDK
         * plans a car route through the nodes and reports its outcome to the handler later.
         */
        public void routePlan(List<BNRoutePlanNode> nodes, int preference, Bundle extras, Handler handler) {
            handler.sendEmptyMessage(1003);
        }
    }
}
