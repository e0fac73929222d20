/*
 * Feeds a ViewPager one MapShapeCollectCategoryFragment per category name and uses that name as
 * the page title.
 */
package com.dramenix.dragonmap.ui.home.source.tool.shape;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class MapShapeCollectPagerAdapter extends FragmentStatePagerAdapter {
    private List<String> categories;

    public MapShapeCollectPagerAdapter(FragmentManager fm, List<String> data) {
        super(fm);
        this.categories = data;
    }

    /**
     * The new list appears only after the owner calls notifyDataSetChanged.
     */
    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so a
        // replaced category list is fully rebuilt.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Fragment getItem(int position) {
        return MapShapeCollectCategoryFragment.newInstance(categories.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return categories.get(position);
    }
}
