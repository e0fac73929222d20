package com.dramenix.dragonmap.ui.home.online.search;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * The search's two tabs: keywords (Baidu place suggestions), which are told where the search
 * came from, and coordinates.
 */
class SearchPagerAdapter extends FragmentStatePagerAdapter {
    private final int from;

    SearchPagerAdapter(FragmentManager fm, int from) {
        super(fm);
        this.from = from;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? SearchFragment.newInstance(from) : JWSearchFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "关键词" : "经纬度";
    }
}
