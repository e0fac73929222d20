/*
 * Full-screen activity that runs live cycling guidance on the route the cycling helper has already
 * planned. It takes its content view from the helper, sends voice prompts through the app's speech
 * utility, and posts ArriveDestEvent on arrival so the navigation screen closes. Lifecycle calls
 * are forwarded to the helper, and leaving the screen quits guidance and speaks a closing phrase.
 */
package com.dramenix.dragonmap.ui.online.navigation.bike;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.mapapi.bikenavi.BikeNavigateHelper;
import com.baidu.mapapi.bikenavi.adapter.IBRouteGuidanceListener;
import com.baidu.mapapi.bikenavi.adapter.IBTTSPlayer;
import com.baidu.mapapi.bikenavi.model.BikeRouteDetailInfo;
import com.baidu.mapapi.walknavi.model.RouteGuideKind;
import com.dramenix.dragonmap.biz.event.ArriveDestEvent;
import com.dramenix.dragonmap.util.common.Analytics;
import com.dramenix.dragonmap.util.common.SpeechUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 开始骑行
 */
public class StartBikeNavActivity extends Activity {

    private BikeNavigateHelper naviHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so both window calls come
        // before super.onCreate and the helper's view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        Analytics.logEvent("e_nav_start_bike_show");
        naviHelper = BikeNavigateHelper.getInstance();
        View view = naviHelper.onCreate(StartBikeNavActivity.this);
        // If the helper returns no view, the window stays empty but guidance still starts.
        if (view != null) {
            setContentView(view);
        }
        // Set before startBikeNavi so that the very first prompt goes through this player.
        naviHelper.setTTsPlayer(new IBTTSPlayer() {
            private boolean firstPlay = true;

            @Override
            public int playTTSText(String s, boolean b) {
                // Only the first prompt of this activity gets the fixed prefix; the flag lives in
                // this anonymous player, so each new guidance session starts with it true again.
                // The second argument is ignored, and 1 is returned for every prompt.
                if (!firstPlay) {
                    SpeechUtil.speak(s);
                } else {
                    firstPlay = false;
                    SpeechUtil.speak("启奏皇上，" + s);
                }
                return 1;
            }
        });

        // Of all the guidance callbacks, only onArriveDest does anything.
        naviHelper.setRouteGuidanceListener(this, new IBRouteGuidanceListener() {
            @Override
            public void onRouteGuideIconUpdate(Drawable drawable) {
            }

            @Override
            public void onRouteGuideKind(RouteGuideKind routeGuideKind) {

            }

            @Override
            public void onRoadGuideTextUpdate(CharSequence charSequence, CharSequence charSequence1) {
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
                // NavigationActivity finishes on this event; this activity does not finish itself
                // here.
                EventBus.getDefault().post(new ArriveDestEvent());
            }

            @Override
            public void onVibrate() {

            }

            @Override
            public void onGetRouteDetailInfo(BikeRouteDetailInfo bikeRouteDetailInfo) {

            }
        });
        naviHelper.startBikeNavi(StartBikeNavActivity.this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is cleared before quit, and the closing phrase is then spoken directly
        // through SpeechUtil rather than through the helper.
        naviHelper.setTTsPlayer(null);
        naviHelper.quit();
        SpeechUtil.speak("导航结束，爱你哟");
    }

    @Override
    protected void onPause() {
        super.onPause();
        naviHelper.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        naviHelper.resume();
    }
}
