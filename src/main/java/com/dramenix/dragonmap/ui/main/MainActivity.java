/*
 * Hosts the main screen: a pager that cannot be swiped, starts on page 1, and changes pages only
 * through the bottom bar, whose selection also posts MainTabChangedEvent. onCreate builds the
 * views, registers with EventBus, hands itself to the ad SDK, preloads ads, syncs VIP and cloud
 * data, handles the launch intent and may show a one-time notice. onDestroy clears the static
 * instance, the SDK's activity, every cached ad and the EventBus registration. The back key goes
 * to fragments first; otherwise a second press within 2 seconds ends the process.
 */
package com.dramenix.dragonmap.ui.main;

import ads.AdManager;

import app.event.MainFullScreenEvent;
import app.map.SafeAnalytics;
import app.map.ToastHelper;
import app.reminder.RuleDialog;
import app.support.AppUtils;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import com.dramenix.ads.core.DramenixAdSDK;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.common.eventbus.MainTabChangedEvent;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.home.collcet.MapCollectActivity;
import com.dramenix.dragonmap.ui.main.view.tab.MainBottomBarView;
import com.dramenix.dragonmap.util.base.PrefsUtils;
import com.selbetor.bdmapnavi.navigation.view.ScrollableViewPager;

import login.AuthPayHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    /**
     * Points to the live activity from onCreate until onDestroy, and is null at other times.
     */
    public static MainActivity instance = null;

    private MainBottomBarView bottomBar;
    private ScrollableViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    /**
     * Time of the last back press that showed the hint. It starts at 0, so the first press always
     * shows the hint.
     */
    private long lastBackPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SafeAnalytics.onEvent("e_main_show");


        instance = this;

        setContentView(R.layout.activity_main);

        // The pager must exist before initBottomBar, whose listener calls
        // viewPager.setCurrentItem.
        initViewPager();
        initBottomBar();

        EventBus.getDefault().register(this);
        DramenixAdSDK.getInstance().setActivity(this);
        AdManager.preloadIfAllowed(AdManager.getRewardVideoPlacement());
        AdManager.preloadIfAllowed("commonNative");
        AuthPayHelper.syncVip();

        // Handles the launching intent here; later intents come through onNewIntent.
        handleIntent(getIntent());

        SafeAnalytics.onEventWithParams("e_is_vip", "action", String.valueOf(UserProxy.getInstance().isVip()));

        AppUtils.syncCloudData();

        showAuthorizationTip();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;

        DramenixAdSDK.getInstance().setActivity(null);
        // Clears the cached ad for each placement in AD_PLACEMENTS.
        for (String placement : AdManager.AD_PLACEMENTS) {
            AdManager.clearAd(placement);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Offers the back key to each BaseFragment in turn, and the first one that returns
            // true consumes it.
            List<Fragment> list = getSupportFragmentManager().getFragments();
            boolean handled = false;
            if (list != null) {
                for (Fragment fragment : list) {
                    if (fragment instanceof BaseFragment) {
                        handled = ((BaseFragment) fragment).onKeyDown(keyCode, event);
                        if (handled) {
                            break;
                        }
                    }
                }
            }
            if (!handled) {
                // A second back press within 2 seconds exits the app
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    lastBackPressTime = System.currentTimeMillis();
                    ToastHelper.makeText(this, R.string.tip_back_again,
                            Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    finish();

                    try {
                        // killProcess ends the process, so System.exit runs only if that call
                        // returns.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Every path that does not show the hint ends here with false, including back presses a
        // fragment already handled.
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainFullScreenEvent(MainFullScreenEvent ev) {
        // true shows the bar and fades it in. false fades it out over 300 ms and sets it to GONE
        // only in the end action, so it stays laid out during the fade.
        if (ev.flag) {
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.animate()
                    .alpha(1f)
                    .setDuration(300)
                    .start();
        } else {
            bottomBar.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .withEndAction(MainActivity.this::hideBottomBar)
                    .start();
        }
    }

    /**
     * The coin dialog's "double" button: a reward video, then the doubled coins in a new dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowVideoEvent(com.dramenix.dragonmap.common.ads.ShowVideoEvent event) {
        // Casts event.context to Activity, so the posted event must carry an Activity context. The
        // doubled-coin dialog and the optional callback run inside the callback passed to
        // tryShowRewardAd.
        com.dramenix.dragonmap.util.base.LoginUtils.tryShowRewardAd((android.app.Activity) event.context, () -> {
            com.dramenix.dragonmap.common.widget.TipReceiveCoinDialog.newInstance(event.context, event.coin, event.isDouble).show();
            if (event.callback != null) {
                event.callback.run();
            }
        });
    }

    private void initBottomBar() {
        bottomBar = (MainBottomBarView) findViewById(R.id.bottom_bar);
        bottomBar.setListener(new MainBottomBarView.TabSelectListener() {
            // Starts at 1 to match the pager's first page, so selecting tab 1 first posts no
            // change event.
            private int lastTab = 1;

            @Override
            public boolean onTabSelected(int position, boolean fromUser) {
                viewPager.setCurrentItem(position);
                // The pager moves on every selection, but the change event and the analytics fire
                // only when the tab differs from the previous one.
                if (lastTab != position) {
                    EventBus.getDefault().post(new MainTabChangedEvent(position));
                    switch (position) {
                        case 0:
                            SafeAnalytics.onEvent("e_main_tab_online");
                            break;
                        case 1:
                            SafeAnalytics.onEvent("e_main_tab_discover");
                            break;
                        case 2:
                            SafeAnalytics.onEvent("e_main_tab_me");
                            break;
                    }
                }
                lastTab = position;
                return false;
            }
        });
        // Logs the first view of tab 1 here, because the listener skips it while lastTab already
        // equals 1.
        SafeAnalytics.onEvent("e_main_tab_discover");
    }


    private void initViewPager() {
        viewPager = (ScrollableViewPager) findViewById(R.id.viewpager);
        // Swiping is off, so pages change only through the bottom bar. The offscreen limit of 4
        // keeps the pages alive between switches.
        viewPager.setSwipeEnabled(false);
        viewPager.setNoSmoothScroll(true);
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(1);

    }

    private void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) return;
        if (intent.getType() != null) {
            // Any MIME type containing "kml" goes to the import and skips the "type" extra check
            // below.
            if (intent.getType().contains("kml")) {
                MapCollectActivity.importFromIntent(this, intent);
                return;
            }
        }
        // A "type" extra of 1 shows RuleDialog with the "body" text and a "gold" amount that
        // defaults to 20.
        int type = intent.getIntExtra("type", -1);
        if (type == 1) {
            RuleDialog.show(this, intent.getStringExtra("body"), intent.getIntExtra("gold", 20));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After a restore, the bar and the pager are both reset to tab 1 so they agree.
        bottomBar.select(1);
        viewPager.setCurrentItem(1);
    }

    private void showAuthorizationTip() {
        // The preference flag is written before the dialog is shown, so the notice appears at most
        // once while that preference is kept. It appears only when the version check passes.
        if (AppUtils.isVersionOlderThan("3.22.1")) {
            boolean read = PrefsUtils.getBoolean2(App.getInstance(), "KEY_GD_SHOUQUAN_TIP", false);
            if (read) return;
            PrefsUtils.putBoolean2(App.getInstance(), "KEY_GD_SHOUQUAN_TIP", true);

            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .theme(Theme.LIGHT)
                    .title("重要通知")
                    .content(Html.fromHtml("本软件每年需要<font color='#fd9003'>给高德支付5万元授权费</font>，受全球经济下滑影响，收入持续下降已无力支付授权费，需要将高德相关功能下架。<br><br>为了最大限度保证用户权益不受损，原计划<font color='#fd9003'>2024年4月1日</font>会下架相关功能被推迟一年，即本软件又咬牙续费了一年授权费。<br><br>从<font color='#fd9003'>2025年4月1号</font>开始，本软件将下架高德地图相关功能（搜索、导航、地图等），购买VIP前<font color='#fd9003'>请务必慎重考虑</font>。<br><br>届时，卫星地图等功能依然可用，但不会提供搜索（<font color='#fd9003'>意味着大家只能通过手指缩放查看地图，而无法通过地名搜索来快速定位</font>）、导航功能。"))
                    .positiveText(R.string.confirm)
                    .cancelable(false)
                    .autoDismiss(true).build();
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(AppUtils.dp2px(this, 6.0f));
            drawable.setColor(Color.WHITE);
            dialog.getWindow().setBackgroundDrawable(drawable);
            dialog.show();
        }
    }
}
