/*
 * Runs the walk navigation guidance screen supplied by the WalkNavigateHelper singleton. onCreate
 * takes the guidance view from the helper, registers the mode-switch, route-guidance and speech
 * callbacks, then starts navigation, so every callback is in place before guidance begins. Arrival
 * is published as an ArriveDestEvent on the default EventBus, and spoken prompts are shown as
 * short toasts. Pause and resume are forwarded to the helper, and destroy ends navigation.
 */
package com.selbetor.bdmapnavi.navigation.walk;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.mapapi.walknavi.WalkNavigateHelper;
import com.baidu.mapapi.walknavi.adapter.IWNaviStatusListener;
import com.baidu.mapapi.walknavi.adapter.IWRouteGuidanceListener;
import com.baidu.mapapi.walknavi.adapter.IWTTSPlayer;
import com.baidu.mapapi.walknavi.model.RouteGuideKind;
import com.baidu.platform.comapi.walknavi.WalkNaviModeSwitchListener;
import com.selbetor.bdmapnavi.navigation.event.ArriveDestEvent;
import android.widget.Toast;

import app.map.ToastHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 步行导航界面
 */
public class StartWalkNavActivity extends Activity {
    private WalkNavigateHelper walkNavHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        walkNavHelper = WalkNavigateHelper.getInstance();
        // A failure here is only logged, so the callbacks below are still registered and
        // startWalkNavi still runs; without a view the activity has no content.
        try {
            //获取诱导页面
            View nav = walkNavHelper.onCreate(this);
            if (nav != null) {
                setContentView(nav);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        walkNavHelper.setWalkNaviStatusListener(new IWNaviStatusListener() {
            @Override
            public void onWalkNaviModeChange(int mode, WalkNaviModeSwitchListener listener) {
                // Mode changes are handed back to the helper together with this activity and the
                // listener it supplied.
                walkNavHelper.switchWalkNaviMode(StartWalkNavActivity.this, mode, listener);
            }

            @Override
            public void onNaviExit() {
            }
        });

        walkNavHelper.setRouteGuidanceListener(this, new IWRouteGuidanceListener() {
            @Override
            public void onRouteGuideIconUpdate(Drawable drawable) {

            }

            @Override
            public void onRouteGuideKind(RouteGuideKind routeGuideKind) {

            }

            @Override
            public void onRoadGuideTextUpdate(CharSequence text, CharSequence text2) {

            }

            @Override
            public void onRemainDistanceUpdate(CharSequence charSequence) {

            }

            @Override
            public void onRemainTimeUpdate(CharSequence charSequence) {

            }

            @Override
            public void onGpsStatusChange(CharSequence charSequence, Drawable drawable) {

            }

            @Override
            public void onRouteFarAway(CharSequence charSequence, Drawable drawable) {

            }

            @Override
            public void onRoutePlanYawing(CharSequence charSequence, Drawable drawable) {

            }

            @Override
            public void onReRouteComplete() {

            }

            @Override
            public void onArriveDest() {
                // The only guidance callback that does work; arrival reaches any subscriber
                // through this event.
                EventBus.getDefault().post(new ArriveDestEvent());
            }

            @Override
            public void onIndoorEnd(Message message) {

            }

            @Override
            public void onFinalEnd(Message message) {

            }

            @Override
            public void onVibrate() {

            }
        });


        walkNavHelper.setTTsPlayer(new IWTTSPlayer() {
            // Per-player flag: only the first prompt gets the fixed prefix, later ones are shown
            // as they come.
            private boolean firstPlay = true;

            //报站语音回调
            @Override
            public int playTTSText(String text, boolean force) {
                if (!firstPlay) {
                    ToastHelper.makeText(getApplication(), text, Toast.LENGTH_SHORT).show();
                } else {
                    ToastHelper.makeText(getApplication(), "启奏皇上，" + text, Toast.LENGTH_SHORT).show();
                    firstPlay = false;
                }
                return 1;
            }
        });

        walkNavHelper.startWalkNavi(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The speech player is cleared before quit, undoing the setup done in onCreate.
        walkNavHelper.setTTsPlayer(null);
        walkNavHelper.quit();
        ToastHelper.makeText(getApplication(), "导航结束，爱你哟", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back returns true without calling super, so pressing back neither finishes this activity
        // nor stops guidance.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Guidance follows the activity lifecycle: paused while the activity is paused, resumed
        // with it.
        walkNavHelper.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        walkNavHelper.resume();
    }
}
