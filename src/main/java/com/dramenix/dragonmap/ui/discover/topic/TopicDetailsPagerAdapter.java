/*
 * Supplies the pages of the topic details ViewPager: position 0 is a TopicContentFragment and
 * position 1 is a DiscussFragment for the same topic. Only the first page exists when
 * isReviewMode() is true.
 */
package com.dramenix.dragonmap.ui.discover.topic;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.book.Topic;
import com.dramenix.dragonmap.ui.discover.topic.discuss.DiscussFragment;
import com.dramenix.dragonmap.util.base.JsonUtils;

public class TopicDetailsPagerAdapter extends FragmentStatePagerAdapter {
    private Topic topic;

    public TopicDetailsPagerAdapter(FragmentManager fm, Topic topic) {
        super(fm);

        this.topic = topic;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a fresh bundle holding the topic as JSON, because
        // FragmentStatePagerAdapter may call getItem again after a page was destroyed.
        Bundle bundle = new Bundle();
        bundle.putString("topic", JsonUtils.toJson(topic));

        if (position == 0) {
            return TopicContentFragment.newInstance(bundle);
        }

        // Any position other than 0 builds the comments page, keyed by type 2 and the topic id.
        bundle.putInt("param_type", 2);
        bundle.putInt("param_tid", topic.getId());
        return DiscussFragment.newInstance(bundle);
    }

    @Override
    public int getCount() {
        if(App.getInstance().isReviewMode()) {
            return 1;
        }

        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page title is empty; TopicDetailsFragment sets the action bar title itself when a
        // page is selected.
        return "";
    }
}
