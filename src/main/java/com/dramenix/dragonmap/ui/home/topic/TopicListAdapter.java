/*
 * Binds topics to rows with a title and an unlock label, using a single row type. The topic for
 * each row travels in the row view's tag, so one click listener serves every row. Tapping a row
 * opens the topic's details directly. A topic that is not bought and needs a video unlock instead
 * gets a VideoUnlockEvent. That event's callback marks the topic bought, opens the details and
 * rebinds the list.
 */
package com.dramenix.dragonmap.ui.home.topic;

import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.helper.ViewUtils;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.book.Topic;
import com.dramenix.dragonmap.model.book.TopicList;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.c_2;

import com.dramenix.dragonmap.feature.ad.VideoUnlockEvent;

/**
 * 文章列表
 */
public class TopicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Replaced in place by setTopics; adapter positions index straight into it.
     */
    private List<Topic> topics = new ArrayList<>();

    /**
     * Bought is checked first, so a bought topic never shows the orange 视频解锁 label, even if it
     * needs a video unlock.
     */
    public Spanned buildUnlockLabel(Topic topic) {
        if (topic.isBuy()) {
            return (Spanned) Html.fromHtml("");
        }

        if (topic.isNeedVideoUnlock()) {
            return (Spanned) Html.fromHtml("<font color='#fd9003'>视频解锁</font>");
        }

        return (Spanned) Html.fromHtml("");
    }

    /**
     * A null list leaves the current items untouched; otherwise the contents are replaced. Nothing
     * is notified here, so callers must call notifyDataSetChanged.
     */
    public void setTopics(TopicList topicList) {
        if (topicList != null) {
            topics.clear();
            topics.addAll(topicList.getTopicList());
        }
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemViewType reports one type for every position, so this branch runs for each row.
        if (getItemViewType(position) == 9981) {
            Topic topic = topics.get(position);
            TopicViewHolder viewHolder = (TopicViewHolder) holder;

            viewHolder.titleView.setText(topic.getTitle());
            viewHolder.labelView.setText(buildUnlockLabel(topic));

            // The tag carries the topic to onClick. Rebinding a recycled row overwrites it with
            // the new topic.
            viewHolder.itemView.setTag(topic);
            viewHolder.itemView.setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        Topic topic = (Topic) v.getTag();
        // A row without a tag does nothing.
        if (topic == null) {
            return;
        }

        // Example: isBuy false and isNeedVideoUnlock true starts the unlock flow. isBuy true opens
        // the details directly, whatever the unlock flag says.
        if (!topic.isBuy() && topic.isNeedVideoUnlock()) {
            c_2.c().i(new VideoUnlockEvent(ViewUtils.findActivity(v), "topic", 0, false, () -> {
                buyTopic(topic, v);
            }));
        } else {
            CommonActivity.startTopicDetails(ViewUtils.findActivity(v), topic);
        }
    }

    private void buyTopic(Topic topic, View v) {
        // Marking first means the rebind from notifyDataSetChanged drops the unlock label, and
        // later taps open the details directly.
        topic.markBuy();
        CommonActivity.startTopicDetails(ViewUtils.findActivity(v), topic);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 9981:
                return new TopicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_topic, parent, false));
        }
        // Any other view type yields null; RecyclerView only requests the single type that
        // getItemViewType returns.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return 9981;
    }

    private class TopicViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView labelView;

        public TopicViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title);
            labelView = (TextView) itemView.findViewById(R.id.label);
        }
    }
}
