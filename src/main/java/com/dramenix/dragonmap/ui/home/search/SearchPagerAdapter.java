/*
 * Supplies the two search tabs to a view pager, each with its Chinese tab title: position 0 is a
 * keyword search built with the given type, position 1 a coordinate search. Positions other than 0
 * and 1 yield null and an empty title, but getCount keeps the pager within those two.
 */
package com.dramenix.dragonmap.ui.home.search;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class SearchPagerAdapter extends FragmentStatePagerAdapter {
    private int type;

    public SearchPagerAdapter(FragmentManager fm, int type) {
        super(fm);
        this.type = type;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return KeywordSearchFragment.newInstance(type);
            case 1:
                return JWSearchFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "关键词";
            case 1:
                return "经纬度";
            default:
                return "";
        }
    }
}
