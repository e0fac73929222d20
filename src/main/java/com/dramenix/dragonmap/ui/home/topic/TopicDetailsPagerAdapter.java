/*
 * Supplies the two pages of a topic's detail screen: position 0 is the article and any other
 * position is the discussion list. Each getItem call serializes the topic to JSON in a fresh
 * Bundle. The discussion page also gets type 2 and the topic id. getCount fixes the count at two,
 * and the page titles are empty.
 */
package com.dramenix.dragonmap.ui.home.topic;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dramenix.dragonmap.helper.json.JsonUtils;
import com.dramenix.dragonmap.model.book.Topic;
import com.dramenix.dragonmap.ui.home.topic.discuss.DiscussFragment;

/**
 * 主要提供给文章详情的Fragment
 */
public class TopicDetailsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Shared by both pages; its id becomes the discussion page's param_tid.
     */
    private Topic topic;

    public TopicDetailsPagerAdapter(FragmentManager fm, Topic topic) {
        super(fm);
        this.topic = topic;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("topic", JsonUtils.toJson(topic));
        if (position == 0) {
            return TopicContentFragment.newInstance(bundle);
        } else {
            bundle.putInt("param_type", 2);
            bundle.putInt("param_tid", topic.getId());
            return DiscussFragment.newInstance(bundle);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public int getCount() {
        return 2;
    }
}
