/*
 * Supplies the home screen's bottom pages. The page count comes from the length of titleResIds,
 * and titles are read from those string resources in the same order. getItem maps positions 0–2 to
 * specific fragments, and any other position gets a TopicListFragment.
 */
package com.dramenix.dragonmap.ui.home;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dramenix.dragonmap.ui.discover.ly.LyGuideFragment;
import com.dramenix.dragonmap.ui.discover.map.MapWorldFragment;
import com.dramenix.dragonmap.ui.discover.panoramic.PanoramicFragment;
import com.dramenix.dragonmap.ui.discover.topic.TopicListFragment;

public class HomeBottomPagerAdapter extends FragmentPagerAdapter {
    /**
     * The order must match the positions in getItem; an extra entry adds a page that falls through
     * to the default case.
     */
    @StringRes
    public static int[] titleResIds = {
            2131820818,
            2131820820,
            2131820819,
            2131820821
    };

    private final Context context;

    public HomeBottomPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return titleResIds.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return MapWorldFragment.newInstance();
            case 1:
                Bundle bundle = new Bundle();
                // Passed to the panoramic page as its "param_type" argument.
                bundle.putString("param_type", "inter/sijojsfde");
                return PanoramicFragment.newInstance(bundle);
            case 2:
                return LyGuideFragment.newInstance();
            default:
                return TopicListFragment.newInstance();
        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // position must be within the bounds of titleResIds, or this throws.
        return context.getResources().getString(titleResIds[position]);
    }
}
