/*
 * Hosts the online route screen: it takes a destination and its address text, starts the
 * turn-by-turn navigation engine once per process, and shows a tabbed pager of travel-mode pages.
 * The destination is kept in a static field, and the mode fragments read it from there rather than
 * getting it as an argument. EventBus links the steps: a successful engine start posts
 * NavInitEvent, which this activity handles by starting location, and an ArriveDestEvent from the
 * guidance screen closes it. onResume repeats the location start whenever the engine is already
 * up.
 */
package com.dramenix.dragonmap.ui.online.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBaiduNaviManager;
import com.baidu.navisdk.adapter.struct.BNTTsInitConfig;
import com.baidu.navisdk.adapter.struct.BNaviInitConfig;
import com.baidu.tts.client.SpeechSynthesizer;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.biz.event.CarRoutePlanEvent;
import com.dramenix.dragonmap.biz.event.ArriveDestEvent;
import com.dramenix.dragonmap.biz.event.NavInitEvent;
import com.dramenix.dragonmap.biz.location.LocationManager;
import com.dramenix.dragonmap.util.file.DirUtil;
import com.dramenix.dragonmap.util.common.Analytics;
import com.dramenix.dragonmap.util.common.ToastUtil;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.common.widget.ScrollableViewPager;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

/**
 * 导航界面
 */
public class NavigationActivity extends BaseActivity {
    /**
     * Set in onCreate from the "to" extra and read statically by the mode fragments, so each
     * launch overwrites it for every page; it is null when the extra is absent.
     */
    public static LatLng destination;
    private boolean firstInit = true;

    /**
     * 初始化导航组件
     */
    private void initNaviManager() {
        // The engine is process-wide, so a later launch of this screen skips init; then no
        // NavInitEvent is posted and onResume starts location instead.
        if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
            return;
        }
        try {
            // Engine files go under the app's "nav" directory, and the same path is reused for the
            // TTS config once init succeeds.
            File tempDir = DirUtil.getDir(getApplicationContext(), "nav");
            final String tempDirPath = tempDir.getAbsolutePath();
            BaiduNaviManagerFactory.getBaiduNaviManager().init(getApplicationContext(), new BNaviInitConfig.Builder()
                    .appFolderName("nav")
                    .sdcardRootPath(tempDirPath)
                    .naviInitListener(new IBaiduNaviManager.INaviInitListener() {
                        @Override
                        public void initFailed(int error) {

                        }

                        @Override
                        public void onAuthResult(int status, String msg) {

                        }

                        @Override
                        public void initStart() {
                        }

                        @Override
                        public void initSuccess() {
                            // Posted before TTS setup; the subscriber is declared with
                            // ThreadMode.MAIN, so it runs on the main thread whichever thread
                            // delivers this callback.
                            EventBus.getDefault().post(new NavInitEvent());
                            BaiduNaviManagerFactory.getTTSManager().initTTS(new BNTTsInitConfig.Builder()
                                    .context(App.getAppContext())
                                    .appFolderName("nav")
                                    .sdcardRootPath(tempDirPath)
                                    .appId("YOUR_APP_ID")
                                    .appKey("YOUR_APP_KEY")
                                    .secretKey("YOUR_SECRET_KEY")
                                    .build());
                            SpeechSynthesizer instance = SpeechSynthesizer.getInstance();
                            // The synthesizer is switched to the library's high-speed mixed mode
                            // only after TTS has been initialised.
                            instance.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_HIGH_SPEED_SYNTHESIZE);
                        }

                    }).build());
        } catch (Throwable e) {
            // Any Throwable from the directory lookup or engine init, errors included, only
            // produces a short toast, and the screen stays open.
            ToastUtil.makeText(App.getAppContext(), "发送错误，导航失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Callers pass the destination point and its display text; "to" feeds the static destination
     * and "to_add" the address label.
     */
    public static void launch(Context mContext, LatLng to, String to_add) {
        Intent intent = new Intent(mContext, NavigationActivity.class);
        intent.putExtra("to", to);
        intent.putExtra("to_add", to_add);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so older devices keep the
            // default system UI; on newer ones the layout extends under the status bar.
            if (Build.VERSION.SDK_INT >= 23) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registering before initNaviManager lets the NavInitEvent posted on a successful init
        // reach onNavInitEvent.
        EventBus.getDefault().register(this);
        initNaviManager();
        setContentView(R.layout.activity_online_navigation);
        destination = getIntent().getParcelableExtra("to");
        ((TextView) findViewById(R.id.address)).setText(getIntent().getStringExtra("to_add"));

        findViewById(R.id.btn_back).setOnClickListener(view -> onBackClicked(view));
        Analytics.logEvent("e_nav_show");
        NavigationPagerAdapter mPageAdapter = new NavigationPagerAdapter(this, getSupportFragmentManager());
        ScrollableViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setScrollEnabled(false);
        viewPager.setPagingEnabled(true);
        // With four pages and a limit of three on each side, every page stays alive once created,
        // so switching tabs does not rebuild a page's map.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(mPageAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it a finished activity would keep
        // receiving events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The cycling guidance screen posts this on arrival, so reaching the destination closes this
     * screen as well.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavArriveDestEvent(ArriveDestEvent event) {
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavInitEvent(NavInitEvent event) {
        // 获取定位权限
        try {
            // Only the first call passes true; each later call, from onResume or a repeated
            // NavInitEvent, passes false. The flag is cleared only when start returns without
            // throwing.
            LocationManager.getInstance().start(this, firstInit);
            firstInit = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When LocationManager returns false for this result, a CarRoutePlanEvent is posted
        // instead.
        if (!LocationManager.getInstance().handlePermissionResult(requestCode, permissions, grantResults)) {
            EventBus.getDefault().post(new CarRoutePlanEvent());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 导航已初始化时直接开始定位
        if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
            // Passing null works because the handler never reads its argument; this covers coming
            // back to the screen and the case where init was skipped because the engine was
            // already running.
            onNavInitEvent(null);
        }
    }

}
