/*
 * Tools screen with a toolbar and a tabbed, scrollable ViewPager fed by ToolPagerAdapter.
 * setContentView must run before the init methods look up views, and viewPager must be assigned
 * before onCreate checks the history. The activity listens on EventBus from onCreate to onDestroy.
 * A GotoToolDiscoverEvent, or an empty history at start, moves the pager to page 1.
 */
package com.dramenix.dragonmap.ui.discover.tool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.event.GotoToolDiscoverEvent;
import app.map.SafeAnalytics;
import app.map.ToastHelper;
import app.support.AppUtils;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.selbetor.bdmapnavi.navigation.view.ScrollableViewPager;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import toolbox.ToolManager;

public class ToolActivity extends BaseActivity {
    private ScrollableViewPager viewPager;

    /**
     * Tapping the toolbar shows ToolManager's hint text. The configured action bar is then handed
     * to ToolManager.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tool);
        toolbar.setOnClickListener(v -> showToolbarHint(v));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        AppUtils.setLightStatusBar(true, getWindow());
        ToolManager.getInstance().bindActionBar(getSupportActionBar());
    }

    private void initViewPager() {
        viewPager = (ScrollableViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new ToolPagerAdapter(getSupportFragmentManager()));
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not recreate their fragments.
        viewPager.setOffscreenPageLimit(3);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
    }

    private static void showToolbarHint(View view) {
        ToastHelper.makeText(App.getInstance(), ToolManager.getInstance().getHintText(), Toast.LENGTH_LONG).show();
    }

    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, ToolActivity.class));
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_tool);
        initToolbar();
        initViewPager();
        SafeAnalytics.onEvent("e_tool_show");
        // With no history entries, the pager opens on page 1 instead of the default page 0.
        if (ToolManager.getInstance().getHistoryList().size() == 0) {
            viewPager.setCurrentItem(1);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGotoToolDiscoverEvent(GotoToolDiscoverEvent event) {
        // Posted when the history page's empty view is tapped; moves the pager to page 1.
        viewPager.setCurrentItem(1);
    }
}
