/*
 * Hosts a route-planning screen that keeps the chosen start and end places in static fields. The
 * user changes them through the search screen, history clicks, location updates or the swap
 * button, and the screen shows a tab pager of per-mode route fragments once the end place has a
 * coordinate. Each change refreshes both labels and posts NavigationPointChangedEvent, so
 * fragments that read the static fields can plan again. onCreate registers with EventBus, starts
 * navigation SDK init, builds the views and then asks for the location, whose results come back as
 * main-thread events. onDestroy unregisters and posts NavStopEvent.
 */
package com.selbetor.bdmapnavi.navigation;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBaiduNaviManager;
import com.baidu.navisdk.adapter.struct.BNTTsInitConfig;
import com.baidu.navisdk.adapter.struct.BNaviInitConfig;
import com.baidu.tts.client.SpeechSynthesizer;
import com.dramenix.dragonmap.R;
import com.selbetor.bdmapnavi.navigation.event.ArriveDestEvent;
import com.selbetor.bdmapnavi.navigation.event.DestinationInputEvent;
import com.selbetor.bdmapnavi.navigation.event.HistoryClickEvent;
import com.selbetor.bdmapnavi.navigation.event.NavInitEvent;
import com.selbetor.bdmapnavi.navigation.event.NavStopEvent;
import com.selbetor.bdmapnavi.navigation.event.NavigationPointChangedEvent;
import com.selbetor.bdmapnavi.navigation.event.SearchResultEvent;
import com.selbetor.bdmapnavi.navigation.event.UserLocationEvent;
import com.selbetor.bdmapnavi.navigation.helper.NavServiceHelper;
import com.selbetor.bdmapnavi.navigation.model.PlaceInfo;
import app.util.file.StorageDirs;
import com.selbetor.bdmapnavi.navigation.search.NavigationSearchActivity;
import com.selbetor.bdmapnavi.navigation.view.NavigationHistoryView;
import com.selbetor.bdmapnavi.navigation.view.ScrollableViewPager;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 百度地图导航页面，集合了4种导航模式在一起
 *
 * <p>
 * 1. 使用了 ViewPager + TabLayout 展示 4种不同的导航页面
 * <p>
 * 2. 展示历史列表，用户可直接点击历史列表设置终点
 * <p>
 * 3. 跳转搜索页面，用户可通过搜索设置起点与终点
 * <p>
 * 4. 初始化百度导航引擎与语音播报
 *
 */

public class NavigationActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Fallback position used for the start place, and sent to the search screen, until a
     * UserLocationEvent replaces it. The permission-denied toast announces it as the user's
     * position.
     */
    private LatLng currentLatLng = new LatLng(39.91507, 116.40395);

    /**
     * Static so the route fragments can read the current points directly. The handlers replace
     * them rather than change them, and the swap exchanges references. endPlace has a null
     * coordinate while no destination has been chosen.
     */
    public static PlaceInfo startPlace, endPlace;
    /**
     * Passed to the search screen and overwritten by every UserLocationEvent.
     */
    public static String city = "北京";

    private TextView startText;
    private TextView endText;

    /**
     * Makes setupPager build the adapter and tabs at most once per activity instance, even though
     * every place-change handler calls it.
     */
    private boolean pagerInitialized;
    /**
     * Looked up only when the intent brings no destination, and then posted in
     * DestinationInputEvent so a subscriber can fill it with input UI.
     */
    private ViewGroup inputContainer;
    private NavigationHistoryView historyView;

    /**
     * Seeds the start place with the fallback coordinate and the end place from the intent's
     * "to_add" name and "to" coordinate. Without a name, the end gets a prompt label and a null
     * coordinate, which keeps setupPager from showing the pager until a destination is picked.
     */
    private void initViews() {

        startText = findViewById(R.id.tv_start);
        endText = findViewById(R.id.tv_end);

//        将当前位置作为起点
        startPlace = new PlaceInfo("我的位置", currentLatLng);

        String to = getIntent().getStringExtra("to_add");
//        判断是否有终点显示，有则显示 无则提示
        if (TextUtils.isEmpty(to)) {
            endPlace = new PlaceInfo("请输入终点", null);

            inputContainer = findViewById(R.id.layout_input);
            EventBus.getDefault().post(new DestinationInputEvent(inputContainer));
        } else
            endPlace = new PlaceInfo(to, (LatLng) getIntent().getParcelableExtra("to"));
//        统一UI更新起始与终点
        updateLabels();

        // Clicks on entries of this keyed history list come back as HistoryClickEvent, handled
        // below.
        historyView = findViewById(R.id.history_view);
//        "key_navigation_history" 为导航历史列表对应的key值
        historyView.initView("key_navigation_history");
    }

//    导航部分初始化，统一UI 绑定 openSearch,Viewpager页面
    private void setupPager() {

        // Repeated calls from the event handlers return here once the pager exists, so the
        // fragments are not rebuilt.
        if (pagerInitialized)
            return;

        // The labels are wired before the coordinate check, so the user can still open search
        // while the destination is missing.
        endText.setOnClickListener(this);
        startText.setOnClickListener(this);

        // Without a destination coordinate the fragments could not plan. pagerInitialized stays
        // false, so a later call retries.
        if (endPlace.getLatLng() == null) {
            return;
        }

        historyView.setVisibility(View.GONE);
        findViewById(R.id.iv_swap).setOnClickListener(this);

        NavigationPagerAdapter adapter = new NavigationPagerAdapter(this, getSupportFragmentManager());

        ScrollableViewPager pager = findViewById(R.id.view_pager);
        // With swiping off, pages change only through the TabLayout. An offscreen limit of three
        // keeps all four fragments alive, so each keeps its planned route across tab switches.
        pager.setSwipeEnabled(false);
        pager.setNoSmoothScroll(true);
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(pager);
        tabLayout.setVisibility(View.VISIBLE);

        pagerInitialized = true;

        inputContainer.removeAllViews();
        inputContainer.setVisibility(View.GONE);
    }

//    导航引擎的初始化 和 使用前检查
    private void initNaviSdk() {

        // The manager is a process-wide singleton, so another instance of this screen skips a
        // second init.
        if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
            return;
        }

        try {
            String appFolderName = "nav";
            // The same folder name and absolute path go to the listener, so TTS is initialized
            // against the same storage location as navigation.
            String file = StorageDirs.getFilesDirFile(getApplicationContext(), appFolderName).getAbsolutePath();

            BaiduNaviManagerFactory.getBaiduNaviManager().init(getApplicationContext()
                    , new BNaviInitConfig.Builder()
                            .appFolderName(appFolderName)
                            .sdcardRootPath(file)
                            .naviInitListener(new NaviInitListener(getApplication(), appFolderName, file))
                            .build()
            );
        } catch (Throwable t) {
            // Throwable is caught, Errors included, so the screen still opens. The bike fragment
            // later checks isInited before it starts navigation.
            Toast.makeText(getApplicationContext(), "发送错误，导航失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 统一更新TextView
     */
    private void updateLabels() {
        // Both labels are set together because a swap or a search result may change either place.
        startText.setText(startPlace.getName());
        endText.setText(endPlace.getName());
    }

    /**
     * 打开搜索页面
     * @param fromTextView 起始框参数：true 终点：false
     */
    public void openSearch(boolean fromTextView) {
        // The search screen gets the current position, the city and which field it fills. The
        // handlers below use an isFrom flag on the returned events to choose between start and
        // end.
        Intent intent = new Intent(this, NavigationSearchActivity.class);
        intent.putExtra("latlng", currentLatLng);
        intent.putExtra("city", city);
        intent.putExtra("isFrom", fromTextView);

        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
//        点击返回
        if (v.getId() == R.id.iv_back) {
            finish();
//        切换起始与终点并重新导航
        } else if (v.getId() == R.id.iv_swap) {
            // The swap button is wired only in setupPager, after a destination coordinate was
            // found, so the prompt place with a null coordinate is not moved to the start by this
            // swap.
            PlaceInfo from = startPlace;
            startPlace = endPlace;
            endPlace = from;

            updateLabels();
            // Fragments that have already planned a route plan again on this event.
            EventBus.getDefault().post(new NavigationPointChangedEvent());
        } else if (v.getId() == R.id.tv_start) {
            openSearch(true);
        } else if (v.getId() == R.id.tv_end) {
            openSearch(false);
        }
    }

//    获取用户位置事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickGetUserLocationEvent(UserLocationEvent event) {
        try {
            // Each fix updates the stored coordinate and city, but replaces only the place picked
            // by isFrom.
            currentLatLng = new LatLng(event.latitude, event.longitude);

//        获取起始位置
            if (event.isFrom)
                startPlace = new PlaceInfo("我的位置", currentLatLng);
            else
                endPlace = new PlaceInfo("我的位置", currentLatLng);

            city = event.city;

            updateLabels();
            EventBus.getDefault().post(new NavigationPointChangedEvent());
            // setupPager still returns early if the end place has no coordinate yet.
            setupPager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//    点击历史项事件（设置终点） 并添加到历史记录中
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickHistoryEvent(HistoryClickEvent event) {
        try {
            // A history entry always sets the destination, never the start.
            endPlace = new PlaceInfo(event.name, new LatLng(event.latitude, event.longitude));

            try {
                // Kept in its own try, so a failure to store history does not stop the destination
                // update.
                if (historyView != null) historyView.addHistory(getApplication(), event.name, event.latitude, event.longitude);
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateLabels();

            EventBus.getDefault().post(new NavigationPointChangedEvent());
            setupPager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//    点击搜索结果项（设置起点或终点） 并添加到历史记录中
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickSearchResultEvent(SearchResultEvent event) {
        try {
            // A null suggestion means the user picked their own position. It uses currentLatLng
            // and is not added to history.
            if (event.suggestionInfo == null) {

                if (event.isFrom)
                    startPlace = new PlaceInfo("我的位置", currentLatLng);
                else
                    endPlace = new PlaceInfo("我的位置", currentLatLng);
            } else {

                // A chosen suggestion sets the start or the end, according to isFrom, and is also
                // recorded in history.
                if (event.isFrom)
                    startPlace = new PlaceInfo(event.suggestionInfo.key, event.suggestionInfo.pt);
                else
                    endPlace = new PlaceInfo(event.suggestionInfo.key, event.suggestionInfo.pt);

                try {
                    if (historyView != null)
                        historyView.addHistory(getApplication(), event.suggestionInfo.key, event.suggestionInfo.pt.latitude, event.suggestionInfo.pt.longitude);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            updateLabels();

            EventBus.getDefault().post(new NavigationPointChangedEvent());
            setupPager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//    开始当前导航页面
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
//        注册消息处理
        EventBus.getDefault().register(this);

        // SDK init starts before the layout is built. Its success is reported later through
        // NavInitEvent.
        initNaviSdk();

        setContentView(R.layout.activity_navigation);

        findViewById(R.id.iv_back).setOnClickListener(this);

        // Must run after setContentView because it looks up views. The DestinationInputEvent it
        // may post reaches only subscribers that are already registered.
        initViews();

        // Until a UserLocationEvent arrives, the start place keeps the fallback coordinate.
        NavServiceHelper.requestLocation(true, this);
    }

//    销毁活动 注销消息处理并发送 导航停止消息
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering first means this activity does not receive its own NavStopEvent.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new NavStopEvent());
    }

//    活动监听到已到达目的地 退出导航页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavArriveDestEvent(ArriveDestEvent event) {
        try {
            // Arrival closes the screen, and onDestroy then posts NavStopEvent.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //    权限申请结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {
            // Only the first result is checked. On grant, location tracking starts. On denial the
            // fallback coordinate stays the start, and the pager is tried at once.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                NavServiceHelper.startLocation(true, getApplication());
            } else {
                Toast.makeText(getApplicationContext(), "您拒绝了授权，将使用“北京-天安门”做为您的位置", Toast.LENGTH_LONG).show();

                setupPager();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

//    百度导航sdk引擎初始化的监听
    public static class NaviInitListener implements IBaiduNaviManager.INaviInitListener {
        /**
         * Carries the storage folder name and path from initNaviSdk so that TTS uses the same
         * location. It holds the Application rather than the activity.
         */
        private String appFolderName;
        private String sdcardRootPath;
        private Application app;

        public NaviInitListener(Application app, String appFolderName, String sdcardRootPath) {
            this.appFolderName = appFolderName;
            this.sdcardRootPath = sdcardRootPath;
            this.app = app;
        }

        @Override
        public void onAuthResult(int status, String msg) {

        }

//        初始化成功后发送消息并初始化语音播报
        @Override
        public void initSuccess() {
            // Posted before TTS setup, so subscribers learn the engine is ready even if the TTS
            // calls after it fail.
            EventBus.getDefault().post(new NavInitEvent());

            BaiduNaviManagerFactory.getTTSManager()
                    .initTTS(new BNTTsInitConfig.Builder()
                    .context(app)
                    .appFolderName(appFolderName)
                    .sdcardRootPath(sdcardRootPath)
                    .appId("YOUR_TTS_APP_ID")
                    .appKey("YOUR_TTS_APP_KEY")
                    .secretKey("YOUR_TTS_SECRET_KEY")
                    .build());

            SpeechSynthesizer.getInstance()
                    .setParam(SpeechSynthesizer.PARAM_MIX_MODE,
                    SpeechSynthesizer.MIX_MODE_HIGH_SPEED_SYNTHESIZE);
        }

//        启动过程消息显示，此处为空
        @Override
        public void initStart() {

        }

//        启动失败显示，此处为空
        @Override
        public void initFailed(int errCode) {

        }
    }

}
