/*
 * Supplies the four travel-mode pages for the navigation screen's tabs, with titles taken from a
 * fixed string-resource array whose length also sets the page count.
 */
package com.dramenix.dragonmap.ui.online.navigation;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.ui.online.navigation.bike.BikeNavFragment;
import com.dramenix.dragonmap.ui.online.navigation.bus.BusNavFragment;
import com.dramenix.dragonmap.ui.online.navigation.car.CarNavFragment;
import com.dramenix.dragonmap.ui.online.navigation.walk.WalkNavFragment;

public class NavigationPagerAdapter extends FragmentPagerAdapter {
    @StringRes
    private static final int[] pageTitleIds = {
            R.string.online_navigation_tab_car,
            R.string.online_navigation_tab_bus,
            R.string.online_navigation_tab_walk,
            R.string.online_navigation_tab_bike
    };

    private final Context context;

    public NavigationPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count follows the title array, so adding a mode means adding both a title and a
        // branch in getItem.
        return pageTitleIds.length;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is created on each call; position 1, and any position not matched here,
        // falls through to the bus page, in line with the title order car, bus, walk, bike.
        if (position == 0) {
            return CarNavFragment.newInstance();
        } else if (position == 2) {
            return WalkNavFragment.newInstance();
        } else if (position == 3) {
            return BikeNavFragment.newInstance();
        } else {
            return BusNavFragment.newInstance();
        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Resolves the title with the context given at construction; a position outside 0 to 3
        // throws ArrayIndexOutOfBoundsException.
        return context.getResources().getString(pageTitleIds[position]);
    }
}
