/*
 * Binds topics to rows that show a title and an unlock label, and handles taps on those rows.
 * setTopics replaces the list contents, and the caller must notify afterwards. Tapping a topic
 * that is not bought and needs a video unlock runs VideoUnlocker first; its callback marks the
 * topic bought, opens it and refreshes all rows. Other topics open directly.
 */
package com.dramenix.dragonmap.ui.discover.topic;

import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.book.Topic;
import com.dramenix.dragonmap.model.book.TopicList;
import com.dramenix.dragonmap.util.base.VideoUnlocker;

import viewutil.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private List<Topic> topics = new ArrayList<>();

    /**
     * Only a topic that is not bought and needs a video unlock gets a label, shown in orange;
     * bought and free topics get an empty span.
     */
    public Spanned getPriceLabel(Topic t) {
        if (t.isBuy()) {
            return Html.fromHtml("");
        } else if (t.isNeedVideoUnlock()) {
            return Html.fromHtml("<font color='#fd9003'>视频解锁</font>");
        } else {
            return Html.fromHtml("");
        }
    }

    /**
     * A null list is ignored and the current rows are kept; otherwise the contents are replaced in
     * place. Nothing is notified here, so TopicListFragment calls notifyDataSetChanged afterwards.
     */
    public void setTopics(TopicList books) {
        if (books != null) {
            this.topics.clear();
            this.topics.addAll(books.getTopicList());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 9981) {
            Topic b = topics.get(position);
            TopicViewHolder vh = (TopicViewHolder) holder;
            vh.titleView.setText(b.getTitle());
            vh.buyView.setText(getPriceLabel(b));
            // The tag carries the row's topic so the shared onClick can tell which one was tapped;
            // it is set on every bind because row views are recycled.
            vh.itemView.setTag(b);
            vh.itemView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        Topic b = (Topic) v.getTag();
        // A row without a topic tag is ignored.
        if (b == null) {
            return;
        }

        if(!b.isBuy() && b.isNeedVideoUnlock()) {
            // markBoughtAndOpen runs from VideoUnlocker's callback, not directly from the tap.
            VideoUnlocker.unlock(ViewUtils.getActivity(v), () -> {
                markBoughtAndOpen(b, v);
            });
        } else {
            CommonActivity.startTopic(ViewUtils.getActivity(v), b);
        }
    }

    private void markBoughtAndOpen(Topic b, View v) {
        // Marking the topic first means the full refresh rebinds its row with an empty label, and
        // later taps open it directly.
        b.markBuy();
        CommonActivity.startTopic(ViewUtils.getActivity(v), b);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    // All items share a single topic view type.
    @Override
    public int getItemViewType(int position) {
        // onBindViewHolder and onCreateViewHolder check for this same constant, so all three must
        // agree.
        return 9981;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == 9981) {
            vh = new TopicViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_topic, parent, false));
        }

        // vh stays null for any other view type, which getItemViewType never returns.
        return vh;
    }

    private class TopicViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView buyView;

        public TopicViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title);
            buyView = (TextView) itemView.findViewById(R.id.buyFree);
        }
    }
}
