/*
 * Shows the search screen as a tabbed pager of fragments from SearchPagerAdapter, given the from
 * value of the launching intent. The activity finishes when a SearchResultClickEvent,
 * SearchLocationItem or SearchLocationResult arrives, so the location events posted on a result
 * tap also close it. It enables location on create. After a permission answer it requests a
 * location fix or shows a toast.
 */
package com.dramenix.dragonmap.ui.home.search;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.core.LocationHelper;
import app.event.SearchLocationItem;
import app.event.SearchLocationResult;
import app.event.SearchResultClickEvent;
import app.support.AppUtils;
import app.map.ToastHelper;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.selbetor.bdmapnavi.navigation.view.ScrollableViewPager;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseActivity {
    private int from;
    private long lastPermissionTime;

    private void onBackClick(View v) {
        finish();
    }

    /**
     * The from value is read back in onCreate with a default of 1.
     */
    public static void start(Context context, int from) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickSearchResult(SearchResultClickEvent event) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the views are built and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        if (getIntent() != null) {
            from = getIntent().getIntExtra("from", 1);
        }

        AppUtils.setLightStatusBar(true, getWindow());

        setContentView(R.layout.activity_search);

        LocationHelper.getInstance().enableLocation();

        findViewById(R.id.search_icon_back).setOnClickListener(this::onBackClick);

        ViewPager viewPager = (ScrollableViewPager) findViewById(R.id.search_view_pager);
        SearchPagerAdapter pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), from);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three neighbouring fragments alive on each side while switching tabs.
        viewPager.setOffscreenPageLimit(3);
        TabLayout tabs = findViewById(R.id.home_tab_layout);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabs.setupWithViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoLocationEvent(SearchLocationItem searchLocationItem) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoLocationForBdjjEvent(SearchLocationResult event) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignore repeated results within one second
        if (System.currentTimeMillis() - lastPermissionTime >= 1000) {
            this.lastPermissionTime = System.currentTimeMillis();
            try {
                // An empty grantResults array makes the index throw, and the catch absorbs it. A
                // second answer 400 ms after the first is skipped by the time check above.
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
}
