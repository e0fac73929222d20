// Stand-in for the Baidu Map SDK's WalkNavigateHelper (not served; its engine is native code
// that isn't here): the engine never starts (engineInitFail), the listeners and the TTS player
// it is given are kept, and its guidance view is an empty view.
package com.baidu.mapapi.walknavi;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.walknavi.adapter.IWEngineInitListener;
import com.baidu.mapapi.walknavi.adapter.IWNaviStatusListener;
import com.baidu.mapapi.walknavi.adapter.IWRouteGuidanceListener;
import com.baidu.mapapi.walknavi.adapter.IWRoutePlanListener;
import com.baidu.mapapi.walknavi.adapter.IWTTSPlayer;
import com.baidu.mapapi.walknavi.params.WalkNaviLaunchParam;

public class WalkNavigateHelper {
    private static final WalkNavigateHelper INSTANCE = new WalkNavigateHelper();
    private IWTTSPlayer ttsPlayer;
    private IWRouteGuidanceListener guidanceListener;
    private boolean navigating;

    public static WalkNavigateHelper getInstance() {
        return INSTANCE;
    }

    public void initNaviEngine(Activity activity, IWEngineInitListener listener) {
        listener.engineInitFail();
    }

    public void unInitNaviEngine() {
    }

    public void routePlanWithRouteNode(WalkNaviLaunchParam param, IWRoutePlanListener listener) {
        // Both callbacks run at once on the caller's thread and the failure carries no error kind,
        // whereas the SDK plans over the network and reports later.
        listener.onRoutePlanStart();
        listener.onRoutePlanFail(null);
    }

    public View onCreate(Activity activity) {
        return new FrameLayout(activity);
    }

    public void setTTsPlayer(IWTTSPlayer player) {
        ttsPlayer = player;
    }

    public IWTTSPlayer getTTsPlayer() {
        return ttsPlayer;
    }

    public void setRouteGuidanceListener(Activity activity, IWRouteGuidanceListener listener) {
        guidanceListener = listener;
    }

    public IWRouteGuidanceListener getRouteGuidanceListener() {
        return guidanceListener;
    }

    private IWNaviStatusListener statusListener;

    public void setWalkNaviStatusListener(IWNaviStatusListener listener) {
        statusListener = listener;
    }

    public void switchWalkNaviMode(Activity activity, int mode, com.baidu.platform.comapi.walknavi.WalkNaviModeSwitchListener listener) {
        if (listener != null) {
            // Always reports failure, at once, in this stub; the SDK switches the mode.
            listener.onFailed();
        }
    }

    public boolean startWalkNavi(Activity activity) {
        navigating = true;
        return true;
    }

    public boolean isNavigating() {
        return navigating;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void quit() {
        navigating = false;
        guidanceListener = null;
    }
}
