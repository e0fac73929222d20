/*
 * Gives the downloads screen its two pages, with titles taken from TITLES.
 */
package com.dramenix.dragonmap.ui.me.download;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * 本地下载的两页：地图和旅游攻略
 */
public class LocalDownloadPagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"地图", "旅游攻略"};

    public LocalDownloadPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gets the guide page.
        return position == 0 ? LocalMapFragment.newInstance() : LocalLyGuideFragment.newInstance();
    }

    @Override
    public int getCount() {
        // The page count follows TITLES, so getItem has to change along with it.
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
