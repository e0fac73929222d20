/*
 * Supplies the two pages of the topic details pager. Position 0 is a TopicPreviewFragment, and
 * every other position is a DiscussFragment for the same topic. Each getItem call serializes the
 * current topic and book to JSON into a fresh bundle, so each page gets its own copy. The page
 * count is fixed at 2, and titles are empty.
 */
package com.dramenix.dragonmap.ui.book;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dramenix.dragonmap.model.book.Book;
import com.dramenix.dragonmap.model.book.Topic;
import com.dramenix.dragonmap.util.base.GsonUtil;

public class TopicDetailsPagerAdapter extends FragmentStatePagerAdapter {
    private Topic mTopic;
    private Book mBook;

    public TopicDetailsPagerAdapter(@NonNull FragmentManager fm, Topic topic, Book topicList) {
        super(fm);
        mTopic = topic;
        mBook = topicList;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("topic", GsonUtil.toJson(mTopic));
        bundle.putString("book", GsonUtil.toJson(mBook));
        switch (position) {
            case 0:
                return TopicPreviewFragment.newInstance(bundle);
            default:
                // The discussion page also gets type 2 and the topic id, matching what
                // TopicDetailsFragment passes to DiscussDialog.
                bundle.putInt("param_type", 2);//2 代表主题讨论
                bundle.putInt("param_tid", mTopic.getId());
                return DiscussFragment.newInstance(bundle);
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
