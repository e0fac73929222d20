/*
 * Supplies one MapCollectCategoryFragment per category name to a view pager, using the name both
 * as the fragment's argument and as the tab title.
 */
package com.dramenix.dragonmap.ui.home.collcet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class MapCollectPagerAdapter extends FragmentStatePagerAdapter {

    private List<String> categories;

    public MapCollectPagerAdapter(FragmentManager fm, List<String> categories) {
        super(fm);
        this.categories = categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return this.categories.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so a
        // list passed to setCategories shows up with fresh fragments.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        String category = categories.get(position);
        return MapCollectCategoryFragment.newInstance(category);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position);
    }

}
