/*
 * Hosts the map SDK's turn-by-turn bike navigation screen in full screen. onCreate gets the shared
 * BikeNavigateHelper and uses the view it returns as content. It then installs a speech player
 * that shows each prompt as a toast, adds a guidance listener, and starts navigation. Lifecycle
 * calls go on to the helper: onPause and onResume pause and resume it, and onDestroy detaches the
 * speech player before quitting it. Arrival reaches the rest of the app only as an ArriveDestEvent
 * on the default EventBus.
 */
package com.selbetor.bdmapnavi.navigation.bike;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.mapapi.bikenavi.BikeNavigateHelper;
import com.baidu.mapapi.bikenavi.adapter.IBRouteGuidanceListener;
import com.baidu.mapapi.bikenavi.adapter.IBTTSPlayer;
import com.baidu.mapapi.bikenavi.model.BikeRouteDetailInfo;
import com.baidu.mapapi.walknavi.model.RouteGuideKind;
import com.selbetor.bdmapnavi.navigation.event.ArriveDestEvent;
import android.widget.Toast;

import app.map.ToastHelper;

import org.greenrobot.eventbus.EventBus;

public class StartBikeNavActivity extends Activity {
    // 骑行导航实例
    private BikeNavigateHelper navigateHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so title removal and the
        // fullscreen flags come before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // 获取导航的实例对象
        navigateHelper = BikeNavigateHelper.getInstance();
        /**
         * 初始化导航，返回导航界面
         */
        View view = navigateHelper.onCreate(this);
        /**
         * 将导航界面设置到自己的view中
         */
        if (null != view)
            setContentView(view);
        // TTS的监听器
        navigateHelper.setTTsPlayer(new IBTTSPlayer() {
            // Cleared on the first call, so only the first spoken prompt gets the fixed greeting
            // prefix and every later prompt is shown as given.
            private boolean firstPlay = true;

            @Override
            public int playTTSText(String text, boolean force) {
                if (!firstPlay) {
                    ToastHelper.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                } else {
                    firstPlay = false;
                    ToastHelper.makeText(getApplicationContext(), "启奏皇上，" + text, Toast.LENGTH_SHORT).show();
                }
                // Each prompt is answered with 1, whatever the toast does.
                return 1;
            }
        });
        // 导航监听
        navigateHelper.setRouteGuidanceListener(this, new IBRouteGuidanceListener() {
            @Override
            public void onRouteGuideIconUpdate(Drawable icon) {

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
            public void onRoutePlanYawing(CharSequence charSequence, Drawable drawable) {

            }

            @Override
            public void onRouteFarAway(CharSequence charSequence, Drawable drawable) {
            }

            @Override
            public void onReRouteComplete() {

            }

            @Override
            public void onArriveDest() {
                // The only guidance callback that does anything; arrival is broadcast so that
                // subscribers elsewhere can react without holding this activity.
                EventBus.getDefault().post(new ArriveDestEvent());
            }

            @Override
            public void onVibrate() {
            }

            @Override
            public void onGetRouteDetailInfo(BikeRouteDetailInfo bikeRouteDetailInfo) {

            }
        });

        // 开始导航
        navigateHelper.startBikeNavi(this);
    }

    // 将各个生命周期同步给导航

    /**
     * 退出导航
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出前，移除语音播报
        navigateHelper.setTTsPlayer(null);
        // The player is cleared before quit so that the anonymous player, which refers to this
        // activity for its toasts, is not left in the shared helper.
        navigateHelper.quit();
        ToastHelper.makeText(getApplicationContext(), "导航结束，爱你哟", Toast.LENGTH_SHORT).show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回按钮

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key keeps the user on the navigation screen; every other key
            // still goes to the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The helper is a shared instance, so its pause and resume follow this activity's own
        // lifecycle.
        navigateHelper.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigateHelper.resume();
    }
}
