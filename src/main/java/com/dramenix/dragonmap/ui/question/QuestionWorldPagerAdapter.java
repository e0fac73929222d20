/*
 * Supplies the question pager with one page per entry in titleResIdList, so the array length sets
 * the page count and its order sets the tab order.
 */
package com.dramenix.dragonmap.ui.question;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;

public class QuestionWorldPagerAdapter extends FragmentStatePagerAdapter {

    private int[] titleResIdList = new int[]{
            R.string.question_title_bk,
            R.string.question_title_njjzw,
            R.string.question_title_ktccy,
            R.string.question_title_ljtl
    };

    public QuestionWorldPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Index 2 gets a CYQuestionFragment; indexes 0, 1 and 3 get a ChoiceQuestionFragment, and
        // each receives its own tab title.
        if (position == 2) {
            return CYQuestionFragment.newInstance(getPageTitle(position).toString());
        } else {
            return ChoiceQuestionFragment.newInstance(getPageTitle(position).toString());
        }
    }

    @Override
    public int getCount() {
        return titleResIdList.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles resolve through the application instance, so no attached fragment is needed; a
        // position outside 0..3 throws ArrayIndexOutOfBoundsException.
        return App.getInstance().getString(titleResIdList[position]);
    }
}
