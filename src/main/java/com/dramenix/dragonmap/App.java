/*
 * Sets up the process-wide application object. onCreate stores the singleton, then runs initSdks:
 * always on the first open, and after that only in the main process. initSdks registers the
 * lifecycle callbacks that count started activities and resolves the store URL from the manifest
 * CHANNEL value. It then starts reminder scheduling and the watchdog service on a background
 * thread and ends with initDeferred, which skips ad, analytics, crash-report, web-core and map
 * setup while the first-open preference is still true. The static activityCount is read by
 * NotificationReceiver to tell whether any screen is visible.
 */
package com.dramenix.dragonmap;

import ads.AdManager;

import app.map.AnalyticsHelper;
import app.core.ServerTimeSync;
import app.reminder.ReminderScheduler;
import app.support.AppUtils;
import app.text.TextConstants;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.dramenix.dragonmap.common.abtest.OPManager;
import com.dramenix.dragonmap.common.push.WatchDogService;
import com.dramenix.dragonmap.common.receive.TimeChangeReceiver;
import com.dramenix.dragonmap.model.user.User;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.main.SplashActivity;
import com.dramenix.dragonmap.util.base.Md5Util;
import com.dramenix.dragonmap.util.base.PrefsUtils;
import com.mapbox.maps.ResourceOptionsManager;
import com.tencent.bugly.Bugly;
import com.tencent.smtt.sdk.QbSdk;

import download.DownloadBuilder;

import com.baidu.lbsapi.BMapManager;

import java.util.HashMap;
import java.util.Map;

public class App extends MultiDexApplication {
    /**
     * Set at the start of onCreate, so getInstance() returns null to any caller that runs before
     * that.
     */
    private static App instance;

    /**
     * Number of activities between onStart and onStop, where zero means no screen is visible. It
     * is changed only from lifecycle callbacks, which the platform delivers on the main thread.
     */
    private static int activityCount;

    public static App getInstance() {
        return instance;
    }

    /**
     * Milliseconds at which the count last dropped to zero. It stays 0 until the app first goes to
     * the background, and the start check treats 0 as a cold start with no ad.
     */
    private static long backgroundTime;
    public static long foregroundTime;

    public static int getActivityCount() {
        return activityCount;
    }

    /**
     * Filled lazily from manifest meta-data by getChannel() and left null when the lookup fails.
     */
    private String channel;
    // 应用商店url地址
    private String storeUrl = "http://android.myapp.com/myapp/detail.htm?apkName=com.dramenix.dragonmap";

    /**
     * Replaces the default store URL only when the channel has an entry in the local map, so a
     * null or unlisted channel keeps the default.
     */
    private void loadStoreUrl() {
        String channel = getChannel();
        if (channel == null) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("tencent", "http://android.myapp.com/myapp/detail.htm?apkName=" + this.getPackageName());
        map.put("huawei", "https://appgallery.huawei.com/app/C101305565?sharePrepath=ag&locale=zh_CN&source=appshare&subsource=C101305565&shareTo=weixin&shareFrom=appmarket");

        String url = map.get(channel);

        if (url != null)
            this.storeUrl = url;
    }

    /**
     * Tracks foreground and background by counting started activities; only the started and
     * stopped callbacks do any work.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The first start while the count is zero marks a return to the foreground, so the
            // time is stamped here before the count is raised.
            if (activityCount == 0) {
                foregroundTime = System.currentTimeMillis();

                // 如果在后台至少5秒，才展示广告
                if(!(activity instanceof SplashActivity)) {
                    // Example: backgroundTime 10000 and foregroundTime 16000 give a gap of 6000
                    // ms, which is at least 5000. A non-VIP user then gets an interstitial, unless
                    // the starting activity is the splash screen.
                    if(backgroundTime != 0 &&
                            foregroundTime - backgroundTime >= 5 * 1000 &&
                            !UserProxy.getInstance().isVip()) {

                        // 插屏广告
                        AdManager.showInterNoGap(activity, AdManager.getInterPlacement());
                    }
                }

                // 每次app从后台返回的时候，实时获取服务器时间
                ServerTimeSync.getInstance().requestServerTime(null);
            }
            // Raised after the check so that the zero test above sees the count from before this
            // start.
            activityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Must pair with the increment in onActivityStarted. Reaching zero stamps the
            // background time that the next start compares against.
            activityCount--;
            if (activityCount == 0) {
                backgroundTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * Starts the X5 web core setup, which reports back through the callback. Both callback bodies
     * are empty, so the result is not used.
     */
    private void initX5() {
        //x5内核初始化接口
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                //x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
            }

            @Override
            public void onCoreInitFinished() {

            }
        };

        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    /**
     * The lifecycle callbacks are registered here, inside Application.onCreate and before any
     * activity starts, which keeps activityCount balanced.
     */
    private void initSdks() {
        // 初始化安装信息
        AppUtils.initInstalledVersion();

        // 加载应用商店url地址
        loadStoreUrl();

        // 注册Activity生命周期回调
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // 监听时间变化
        TimeChangeReceiver.register(this);

        // Reminder scheduling and the watchdog start run on a plain thread so they do not hold up
        // onCreate. The watchdog is not started when isTencent() is true.
        new Thread() {
            @Override
            public void run() {
                // 设置每日提醒
                ReminderScheduler.getInstance().scheduleReminders(App.this);

                if (!isTencent()) {
                    WatchDogService.startWatchDog(App.this);
                }
            }
        }.start();

        // 用户逻辑初始化
        UserProxy.getInstance();

        // huawei渠道3.22.0及以后版本，修改金币购买一个月vip所需金币为6800
        if (isHuawei() && !AppUtils.isVersionOlderThan("3.22.0")) {
            // Two version rules set the coin price to 6800. The isHuawei() channel gets it from
            // 3.22.0 on, and every channel gets it from 3.22.4 on. For example, 3.22.2 gets 6800
            // only on that channel, and older versions keep the value already in User.
            User.COIN_BUG_VIP = 6800;
        } else if (!AppUtils.isVersionOlderThan("3.22.4")) {
            // 版本号为3.22.4及以后时，修改金币购买一个月vip所需金币为6800
            User.COIN_BUG_VIP = 6800;
        }

        // 在线参数管理
        OPManager.getInstance().init(this);

        // 预初始化统计摸块
        AnalyticsHelper.preInit(this, false, getChannel(), "YOUR_UMENG_APP_KEY");

        // Called last in initSdks, but it returns at once while the first-open flag is still true.
        initDeferred();
    }

    /**
     * Public, and returns early while the first-open preference is true. Once the flag is false,
     * each call runs every setup below, ending with the signature-check thread.
     */
    public void initDeferred() {
        // 首次启动时不初始化以下组件
        if(PrefsUtils.getBoolean2(App.getInstance(), "key_first_open", true)) {
            return;
        }

        // 初始化广告
        AdManager.initAds(this);

        // 初始化下载器
        DownloadBuilder.init(getApplicationContext());

        // 初始化bugly
        Bugly.init(getApplicationContext(), TextConstants.buglyAppId, false);

        // 初始化友盟
        AnalyticsHelper.init(this, false, getChannel(), "YOUR_UMENG_APP_KEY");

        // 初始化x5内核
        initX5();

        // 初始化mapbox
        ResourceOptionsManager.Companion.getDefault(this, TextConstants.mapboxAccessToken);

        // 签名校验不通过时结束进程
        new Thread(){
            @Override
            public void run() {
                // Compares the MD5 of the app signature with the stored constant on a background
                // thread. On a mismatch it kills this process, and System.exit follows as a second
                // way to end it.
                if (!Md5Util.getSignatureMd5(App.getInstance()).equals(TextConstants.signatureMd5)){
                    try {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Finds this pid among the running app processes and compares that process name with the
     * package name. It returns false for a null app, a missing ActivityManager, or a pid that is
     * not listed, because processName then stays empty.
     */
    public static boolean isMainProcess(Application app) {
        if (app == null) {
            return false;
        }
        final int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        String processName = "";
        for (ActivityManager.RunningAppProcessInfo ps : activityManager.getRunningAppProcesses()) {
            if (ps.pid == pid) {
                processName = ps.processName;
                break;
            }
        }
        return processName.equals(app.getPackageName());
    }

    // 是否可以初始化其他组件
    public boolean shouldInitSdk(){
        return true;
    }

    /**
     * Reads CHANNEL once and caches it. On NameNotFoundException the field stays null, null is
     * returned, and the next call tries the lookup again.
     */
    public String getChannel() {
        try {
            if(this.channel == null) {
                ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                this.channel = appInfo.metaData.getString("CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        return this.channel;
    }

    public String getStoreUrl() {
        return this.storeUrl;
    }

    /**
     * Each channel check calls equals on the constant, so a null channel gives false instead of
     * throwing.
     */
    public boolean isXiaomi() {
        return "xiaomi".equals(getChannel());
    }

    public boolean isHuawei() {
        return "huawei".equals(getChannel());
    }

    public boolean isOppo() {
        return "oppo".equals(getChannel());
    }

    public boolean isVivo() {
        return "vivo".equals(getChannel());
    }

    public boolean isTencent() {
        return "tencent".equals(getChannel());
    }

    public boolean isGoogle() {
        return "google".equals(getChannel());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before any setup so that code reached from initSdks can rely on getInstance().
        instance = this;

        // On the first open, initSdks runs in every process. Later launches run it only in the
        // main process, so other processes skip all SDK setup.
        if(PrefsUtils.getBoolean2(App.getInstance(), "key_first_open", true)) {
            // 初始化sdks
            initSdks();
        } else {
            if(!isMainProcess(this)) {
                return;
            }

            initSdks();
        }
    }

    /** The Baidu panorama engine, made on the first use of the street panorama screen. */
    public BMapManager panoramaManager;

    /**
     * Makes a new engine on every call and replaces whatever the field held.
     */
    public void initPanoramaManager() {
        panoramaManager = new BMapManager(this);
    }
}
