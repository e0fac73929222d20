/*
 * Supplies the pager in NavigationActivity with its four route-mode fragments and their tab
 * titles. The title array fixes the page count and the order: car, bus, walk, bike.
 */
package com.selbetor.bdmapnavi.navigation;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dramenix.dragonmap.R;
import com.selbetor.bdmapnavi.navigation.bike.BikeNavFragment;
import com.selbetor.bdmapnavi.navigation.bus.BusNavFragment;
import com.selbetor.bdmapnavi.navigation.car.CarNavFragment;
import com.selbetor.bdmapnavi.navigation.walk.WalkNavFragment;

public class NavigationPagerAdapter extends FragmentPagerAdapter {

    /**
     * The order must match the mapping in getItem, because the same position indexes both.
     */
    @StringRes
    private static final int[] tabTitleRes = {R.string.nav_tab_car, R.string.nav_tab_bus, R.string.nav_tab_walk, R.string.nav_tab_bike};

    private final Context context;

    public NavigationPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return tabTitleRes.length;
    }

    @Override
    public Fragment getItem(int position) {

        // Position 1, and any value other than 0, 2 or 3, falls through to the bus fragment.
        // FragmentPagerAdapter calls this only when no fragment exists for that position yet.
        return position==0?
                CarNavFragment.newInstance()
                :position==2?
                WalkNavFragment.newInstance()
                :position==3?
                BikeNavFragment.newInstance()
                :BusNavFragment.newInstance();

    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getString(tabTitleRes[position]);
    }
}
