// Stand-in for the Baidu Map SDK's BikeNavigateHelper (not served; its engine is native code
// that isn't here): the engine never starts (engineInitFail), the listeners and the TTS player
// it is given are kept, and its guidance view is an empty view.
package com.baidu.mapapi.bikenavi;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.bikenavi.adapter.IBEngineInitListener;
import com.baidu.mapapi.bikenavi.adapter.IBRouteGuidanceListener;
import com.baidu.mapapi.bikenavi.adapter.IBRoutePlanListener;
import com.baidu.mapapi.bikenavi.adapter.IBTTSPlayer;
import com.baidu.mapapi.bikenavi.params.BikeNaviLaunchParam;

public class BikeNavigateHelper {
    private static final BikeNavigateHelper INSTANCE = new BikeNavigateHelper();
    private IBTTSPlayer ttsPlayer;
    private IBRouteGuidanceListener guidanceListener;
    private boolean navigating;

    public static BikeNavigateHelper getInstance() {
        return INSTANCE;
    }

    public void initNaviEngine(Activity activity, IBEngineInitListener listener) {
        listener.engineInitFail();
    }

    public void unInitNaviEngine() {
    }

    public void routePlanWithRouteNode(BikeNaviLaunchParam param, IBRoutePlanListener listener) {
        listener.onRoutePlanStart();
        listener.onRoutePlanFail(null);
    }

    public View onCreate(Activity activity) {
        return new FrameLayout(activity);
    }

    public void setTTsPlayer(IBTTSPlayer player) {
        ttsPlayer = player;
    }

    public IBTTSPlayer getTTsPlayer() {
        return ttsPlayer;
    }

    public void setRouteGuidanceListener(Activity activity, IBRouteGuidanceListener listener) {
        guidanceListener = listener;
    }

    public IBRouteGuidanceListener getRouteGuidanceListener() {
        return guidanceListener;
    }

    public boolean startBikeNavi(Activity activity) {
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
