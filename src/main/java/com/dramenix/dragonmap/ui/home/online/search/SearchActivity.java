/*
 * Hosts the search screen. It reads the "from" extra, turns location on, and fills a scrollable
 * tab strip from a SearchPagerAdapter built with that value. From onCreate to onDestroy it is
 * registered on the EventBus and finishes itself whenever a SearchLocationItem or a
 * SearchLocationResult is posted. That is how a pick in any tab fragment closes the screen. A
 * granted permission result asks LocationHelper for a location; a denied one shows a toast.
 */
package com.dramenix.dragonmap.ui.home.online.search;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.selbetor.bdmapnavi.navigation.view.ScrollableViewPager;
import app.core.LocationHelper;
import app.event.SearchLocationItem;
import app.event.SearchLocationResult;
import app.map.ToastHelper;
import com.google.android.material.tabs.TabLayout;

import notchtools.geek.com.notchtools.NotchTools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Search Activity
 */
public class SearchActivity extends BaseActivity {

    private int fromType;

    public static void start(Context context, int from) {
        Intent intent = new Intent(context, SearchActivity.class);
        // onCreate reads the value back under the same "from" key.
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        if (getIntent() != null) {
            // A missing extra gives 1. If getIntent returned null, fromType would keep its default
            // of 0.
            fromType = getIntent().getIntExtra("from", 1);
        }

        // 设置刘海屏
        NotchTools.getFullScreenTools().fullScreenUseStatus(this);
        setContentView(2131492918);

        LocationHelper.getInstance().enableLocation();
        findViewById(2131296448).setOnClickListener(this::onBackClick);

        ScrollableViewPager viewPager = findViewById(2131300559);
        viewPager.setAdapter(new SearchPagerAdapter(getSupportFragmentManager(), fromType));
        // Keeps up to three pages on each side of the current one attached, so tab fragments keep
        // their views while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        TabLayout tabLayout = findViewById(2131299737);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoLocationEvent(SearchLocationItem event) {
        // Any fragment in this screen can close it by posting a chosen location; the event itself
        // is not read here.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoLocationForBdjjEvent(SearchLocationResult event) {
        finish();
    }

    // 权限申请回调
    private long lastPermissionTime;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 一秒内的重复回调不处理
        if (System.currentTimeMillis() - lastPermissionTime < 1000) {
            return;
        }
        lastPermissionTime = System.currentTimeMillis();
        try {
            // Only the first result is checked. An empty grantResults array throws, and the catch
            // absorbs it without a toast.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LocationHelper.getInstance().requestLocation();
            } else {
                ToastHelper.makeText(App.getInstance(), "您拒绝了授权，请前往系统设置里授权", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
