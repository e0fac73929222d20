/*
 * Shows the stored topic list in a vertical RecyclerView. onCreateView sets up the list with
 * dividers and an empty TopicListAdapter. It then runs a chain whose mapping step calls
 * loadLocalTopicList, and onNext hands the result to the adapter and refreshes the rows. Errors
 * are ignored, and the list keeps whatever rows it had.
 */
package com.dramenix.dragonmap.ui.discover.topic;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.widget.DividerItemDecoration;
import com.dramenix.dragonmap.model.book.Topic;
import com.dramenix.dragonmap.model.book.TopicList;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.util.base.JsonUtils;

import storage.LocalCache;
import l2.b_2;

public class TopicListFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_topic_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Starts with no rows; rows appear only once onNext delivers a list.
        TopicListAdapter topicListAdapter = new TopicListAdapter();
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),
                1, 0, 1));
        recyclerView.setAdapter(topicListAdapter);

        b_2.c("")
                .h(y2.a_2.b())
                .d(s -> loadLocalTopicList(s))
                .e(n2.a_2.a())
                .a(new SimpleObserver<TopicList>() {
                    @Override
                    public void onNext(TopicList topicList) {
                        // setTopics does not notify, so the refresh must follow it.
                        topicListAdapter.setTopics(topicList);
                        topicListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });

        return view;
    }

    // The topic list is stored as Base64-encoded JSON.
    private static TopicList loadLocalTopicList(String url) throws Exception {
        String base64 = LocalCache.read(App.getInstance(), "");
        TopicList t = null;
        try {
            // The stored text is decoded from Base64 into bytes, which are read as UTF-8 JSON.
            String data = new String(Base64.decode(base64, Base64.DEFAULT), "UTF-8");
            t = JsonUtils.fromJson(data, TopicList.class);

            // Each topic runs loadBuyStateFromLocal before the list reaches the adapter, whose
            // label and tap handling read isBuy().
            for (Topic b : t.getTopicList()) {
                b.loadBuyStateFromLocal();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return t;
    }

}
