package com.dramenix.dragonmap.ui.me.download;

import ads.AdManager;

import com.dramenix.ads.core.DramenixAdSDK;

import data.LocalDownloadManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.selbetor.bdmapnavi.navigation.view.ScrollableViewPager;
import com.google.android.material.tabs.TabLayout;

/**
 * 地图下载管理器
 */
public class LocalDownloadActivity extends BaseActivity {

    private void closeActivity(View view) {
        finish();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, LocalDownloadActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DramenixAdSDK.getInstance().setActivity(this);
        AdManager.preloadIfAllowed(AdManager.getInterPlacement());
        setContentView(R.layout.activity_local_download);
        findViewById(R.id.back_action).setOnClickListener(this::closeActivity);

        final ScrollableViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new LocalDownloadPagerAdapter(getSupportFragmentManager()));
        // Keeps up to 3 pages on each side alive, so switching tabs does not recreate the tab
        // fragments.
        viewPager.setOffscreenPageLimit(3);

        // setup tabs
        final TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);

        // Loading starts after the pager is set up: its pages are added on its first layout, so it
        // starts from the pager's queue. LocalLyGuideFragment reads the loaded list in its
        // LocalDownloadLoadEvent handler.
        viewPager.post(LocalDownloadManager.getInstance()::loadLocalDownloads);
    }
}
