/*
 * Runs the full-screen walking guidance screen, taking its content view from the shared
 * WalkNavigateHelper singleton and passing each lifecycle step on to that helper. onCreate builds
 * the view, then registers a status listener that hands mode-switch requests back to the helper, a
 * guidance listener whose only action is to post an ArriveDestEvent on the default EventBus when
 * the destination is reached, and a TTS player that speaks prompts through SpeechUtil. Only after
 * that does it start navigation. onPause and onResume pause and resume the helper, and onDestroy
 * detaches the player, quits the helper and speaks a closing line.
 */
package com.dramenix.dragonmap.ui.online.navigation.walk;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.baidu.mapapi.walknavi.WalkNavigateHelper;
import com.baidu.mapapi.walknavi.adapter.IWNaviStatusListener;
import com.baidu.mapapi.walknavi.adapter.IWRouteGuidanceListener;
import com.baidu.mapapi.walknavi.adapter.IWTTSPlayer;
import com.baidu.mapapi.walknavi.model.RouteGuideKind;
import com.baidu.platform.comapi.walknavi.WalkNaviModeSwitchListener;
import com.dramenix.dragonmap.data.event.ArriveDestEvent;
import com.dramenix.dragonmap.util.helper.Analytics;
import com.dramenix.dragonmap.util.helper.SpeechUtil;

import org.greenrobot.eventbus.EventBus;

public class StartWalkNavActivity extends Activity {
    /**
     * Set in onCreate and used by every other lifecycle method, so those methods rely on onCreate
     * having run first.
     */
    private WalkNavigateHelper walkNavigateHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.logEvent("e_nav_start_walk_show");

        walkNavigateHelper = WalkNavigateHelper.getInstance();
        // If the helper throws or returns no view, the trace is printed and the activity has no
        // content view, but listener registration and startWalkNavi below still run.
        try {
            View view = walkNavigateHelper.onCreate(this);
            if (view != null) {
                setContentView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        walkNavigateHelper.setWalkNaviStatusListener(new IWNaviStatusListener() {
            @Override
            public void onWalkNaviModeChange(int i, WalkNaviModeSwitchListener modeSwitchListener) {
                // Passes the requested mode and switch listener straight back to the helper, with
                // this activity as the context.
                walkNavigateHelper.switchWalkNaviMode(StartWalkNavActivity.this, i, modeSwitchListener);
            }

            @Override
            public void onNaviExit() {

            }
        });

        walkNavigateHelper.setRouteGuidanceListener(this, new IWRouteGuidanceListener() {
            @Override
            public void onRouteGuideIconUpdate(Drawable icon) {
            }

            @Override
            public void onRouteGuideKind(RouteGuideKind routeGuideKind) {
            }

            @Override
            public void onRoadGuideTextUpdate(CharSequence charSequence,
                                              CharSequence charSequence1) {
            }

            @Override
            public void onRemainDistanceUpdate(CharSequence charSequence) {
            }

            @Override
            public void onRemainTimeUpdate(CharSequence charSequence) {
            }

            @Override
            public void onGpsStatusChange(CharSequence charSequence, Drawable icon) {
            }

            @Override
            public void onRoutePlanYawing(CharSequence charSequence, Drawable icon) {
            }

            @Override
            public void onReRouteComplete() {
            }

            @Override
            public void onArriveDest() {
                // 到达目的地后发送通知事件
                EventBus.getDefault().post(new ArriveDestEvent());
            }

            @Override
            public void onVibrate() {
            }

            @Override
            public void onRouteFarAway(CharSequence charSequence, Drawable icon) {
            }

            @Override
            public void onIndoorEnd(Message msg) {
            }

            @Override
            public void onFinalEnd(Message msg) {
            }
        });

        walkNavigateHelper.setTTsPlayer(new IWTTSPlayer() {
            // The flag belongs to this player instance, and a new player is built in each
            // onCreate, so the greeting prefix is added to the first prompt of each activity
            // instance only.
            private boolean first = true;
            @Override
            public int playTTSText(String speech, boolean b) {
                if (!first) {
                    SpeechUtil.speak(speech);
                } else {
                    SpeechUtil.speak("启奏皇上，" + speech);
                    first = false;
                }
                // Returns 1 whatever SpeechUtil does with the text.
                return 1;
            }
        });

        // Called last, once both listeners and the TTS player are registered.
        walkNavigateHelper.startWalkNavi(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the player before quitting; the closing line after quit goes straight to
        // SpeechUtil, not through the helper.
        walkNavigateHelper.setTTsPlayer(null);
        walkNavigateHelper.quit();
        SpeechUtil.speak("导航结束，爱你哟");
    }

    @Override
    protected void onPause() {
        super.onPause();
        walkNavigateHelper.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        walkNavigateHelper.resume();
    }
}
