/*
 * Supplies four question pages in the order of the title resources: index 2 gets a
 * CYQuestionFragment and all others get a ChoiceQuestionFragment. Each fragment receives its page
 * title under "typeTitle", which the choice fragment compares with the same strings to choose its
 * question type.
 */
package com.dramenix.dragonmap.ui.discover.question;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;

public class QuestionWorldPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The order sets the page order, and getItem relies on the cy page being at index 2.
     */
    private int[] titleResIds = new int[]{R.string.wikipedia, R.string.njjzw, R.string.cy_question, R.string.iq};

    public QuestionWorldPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 2) {
            String title = getPageTitle(position).toString();
            Fragment fragment = new CYQuestionFragment();
            Bundle bundle = new Bundle();
            bundle.putString("typeTitle", title);
            fragment.setArguments(bundle);
            return fragment;
        } else {
            String title = getPageTitle(position).toString();
            Fragment fragment = new ChoiceQuestionFragment();
            Bundle bundle = new Bundle();
            bundle.putString("typeTitle", title);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    @Override
    public int getCount() {
        return titleResIds.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are resolved from the application instance, so they match the strings the
        // fragments compare against.
        return App.getInstance().getString(titleResIds[position]);
    }
}
