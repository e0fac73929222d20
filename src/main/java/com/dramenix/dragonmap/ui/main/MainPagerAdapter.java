/*
 * Supplies the main screen's three tab fragments, each made new in getItem when the pager asks for
 * that page.
 */
package com.dramenix.dragonmap.ui.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dramenix.dragonmap.ui.discover.DiscoverFragment;
import com.dramenix.dragonmap.ui.home.HomeFragment;
import com.dramenix.dragonmap.ui.me.MeFragment;

/**
 * The three main tabs, in bottom bar order: 0 the map, 1 discover (the start tab), 2 me.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        // With this behavior only the shown page's fragment is resumed; the others stop at
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new HomeFragment();
            case 1:
                return new DiscoverFragment();
            // Position 2, and any other value, gets the me page.
            default:
                return new MeFragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
