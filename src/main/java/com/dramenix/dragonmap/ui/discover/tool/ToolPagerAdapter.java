/*
 * Supplies the tool screen's pager with its two pages and their tab titles. getItem creates a new
 * fragment on each call.
 */
package com.dramenix.dragonmap.ui.discover.tool;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;

/**
 * ToolActivity's two pages: 0 the recently used tools (ToolMainFragment), 1 all tools by
 * category (ToolDiscoverFragment).
 */
public class ToolPagerAdapter extends FragmentPagerAdapter {

    public ToolPagerAdapter(FragmentManager fm) {
        // With this behavior, only the visible page is moved to the resumed state; the other stays
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the discover page, so getCount must stay in step with
        // this choice.
        return position == 0 ? ToolMainFragment.newInstance() : ToolDiscoverFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return App.getInstance().getString(position == 0 ? R.string.tool_tab_main : R.string.tool_tab_discover);
    }
}
