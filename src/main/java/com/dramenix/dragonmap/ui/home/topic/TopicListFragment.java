/*
 * Shows the topic list in a vertical RecyclerView with dividers and a custom touch listener. The
 * data is read as text from a file, Base64-decoded, turned into a UTF-8 string and parsed as JSON
 * into a TopicList. Each topic restores its bought state from local storage before the list goes
 * to the adapter. Failures during parsing or restoring are printed, and whatever topicList holds
 * at that point is passed on.
 */
package com.dramenix.dragonmap.ui.home.topic;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.a.b_2;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.helper.io.FileUtils;
import com.dramenix.dragonmap.helper.json.JsonUtils;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.widget.DiscoverItemTouchListener;
import com.dramenix.dragonmap.common.widget.DividerItemDecoration;
import com.dramenix.dragonmap.model.book.Topic;
import com.dramenix.dragonmap.model.book.TopicList;
import com.dramenix.dragonmap.model.common.SimpleObserver;

/**
 * 故事
 */
public class TopicListFragment extends BaseFragment {

    public static TopicListFragment newInstance() {
        TopicListFragment fragment = new TopicListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_topic_list, container, false);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        // Created per view and captured by the observer below, which fills it once loading
        // finishes.
        TopicListAdapter adapter = new TopicListAdapter();

        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1, 0, 1));

        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new DiscoverItemTouchListener());

        // Read and decode the Base64 topic list off the main thread
        b_2.e("")
                .j(c.a.l.a.b())
                .f(t -> {
                    String s = FileUtils.readText(App.getInstance(), "");

                    TopicList topicList = null;

                    try {
                        // Decoding the Base64 text gives bytes, which become a UTF-8 string before
                        // JSON parsing.
                        topicList = JsonUtils.fromJson(new String(Base64.decode(s, Base64.DEFAULT),
                                "UTF-8"), TopicList.class);

                        // Restores each topic's bought flag, so already-unlocked rows show no
                        // label and open directly.
                        for (Topic topic : topicList.getTopicList()) {
                            topic.loadBuyStateFromLocal();
                        }
                    } catch (Exception e) {
                        // If the loop fails midway, topicList is still returned with only some
                        // topics restored; if parsing fails, it stays null.
                        e.printStackTrace();
                    }

                    return topicList;
                })
                .g(c.a.f.b.a.a())
                .a(new SimpleObserver<TopicList>() {
                    @Override
                    public void onNext(TopicList topicList) {
                        // setTopics does not notify, hence the explicit notifyDataSetChanged next.
                        adapter.setTopics(topicList);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

        return rootView;
    }
}
