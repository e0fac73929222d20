/*
 * Supplies the two pages of the discover ViewPager: MapWorldFragment at position 0 and
 * LyGuideFragment at position 1. Page titles come from TITLE_RES_ID, and its length sets the page
 * count. DiscoverFragment reads the same array to label its custom tabs, so the titles, pages and
 * tabs stay aligned.
 */
package com.dramenix.dragonmap.ui.discover;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.ui.discover.ly.LyGuideFragment;
import com.dramenix.dragonmap.ui.discover.map.MapWorldFragment;

public class DiscoverPagerAdapter extends FragmentPagerAdapter {
    /**
     * The order must match getItem: index 0 titles MapWorldFragment and index 1 titles
     * LyGuideFragment.
     */
    @StringRes
    public static int[] TITLE_RES_ID = {R.string.hundred_year_map, R.string.dragon_morning_word};
    private final Context context;

    public DiscoverPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return TITLE_RES_ID.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Any position other than 0 yields LyGuideFragment, so a title added without a matching
        // case would show another LyGuideFragment.
        switch (position) {
            case 0:
                fragment = MapWorldFragment.newInstance();
                break;
            case 1:
            default:
                fragment = LyGuideFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        // Resolved through the stored context on each call. A position outside the array length
        // throws ArrayIndexOutOfBoundsException.
        return context.getResources().getString(TITLE_RES_ID[position]);
    }
}
