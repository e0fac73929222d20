/*
 * Binds Discuss entries into RecyclerView rows on top of BaseLoadMoreAdapter, which supplies extra
 * rows counted by super.getItemCount and the has-more state set by the fragment. Entry rows get
 * view type 9982, and each is bound by indexing the list with its adapter position. addDiscusses
 * replaces or appends entries and addDiscussToTop prepends one; neither notifies, so callers
 * follow each change with notifyDataSetChanged.
 */
package com.dramenix.dragonmap.ui.discover.topic.discuss;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseLoadMoreAdapter;
import com.dramenix.dragonmap.model.book.Discuss;
import com.dramenix.dragonmap.model.book.DiscussList;
import com.dramenix.dragonmap.ui.discover.topic.widget.StarView;
import com.dramenix.dragonmap.util.base.TimeUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import style.VipStyle;

public class DiscussListAdapter extends BaseLoadMoreAdapter {
    /**
     * Raw list holding Discuss objects; getDiscusses hands out this same list instance.
     */
    private List discusses = new ArrayList();

    @Override
    public int getItemViewType(int position) {
        int itemType = super.getItemViewType(position);
        // negative types from the base adapter mark regular list items
        return itemType < 0 ? 9982 : itemType;
    }

    @Override
    public int getItemCount() {
        // Entries plus the base adapter's rows; for example, 30 entries and a base count of 1 give
        // 31 rows.
        return discusses == null ? 0 : discusses.size() + super.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 9982 inflates item_discuss; any other type is created by the base adapter.
        if (viewType == 9982) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discuss, parent, false);
            return new DiscussViewHolder(v);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 9982) {
            // The position indexes the entry list directly, which relies on entry rows occupying
            // positions 0 through size minus 1.
            Discuss data = (Discuss) discusses.get(position);
            boolean isVip = data.isVip();
            DiscussViewHolder viewHolder = (DiscussViewHolder) holder;
            // Touch is turned off so the row shows a fixed rating rather than accepting taps.
            viewHolder.starView.disableTouch();
            viewHolder.starView.setRating(data.getStar());
            viewHolder.timeView.setText(TimeUtils.formatTime(data.getCreatetime()));
            viewHolder.contentView.setText(data.getContent());
            // The default head image is shown in the avatar view until Glide finishes loading the
            // entry's image.
            Glide
                    .with(App.h())
                    .load(data.getImg())
                    .placeholder(R.drawable.ic_default_headimg)
                    .into(viewHolder.avatarView);
            viewHolder.vipView.setVisibility(isVip ? View.VISIBLE : View.GONE);
            viewHolder.nameView.setText(data.getName());
            // The name colour is one of two colour resources, chosen by the entry's VIP flag.
            viewHolder.nameView.setTextColor(isVip ? App.h().getResources().getColor(2131099798) : App.h().getResources().getColor(2131099789));

            VipStyle.apply(viewHolder.nameView, isVip);
            VipStyle.apply(viewHolder.timeView, isVip);
            VipStyle.apply(viewHolder.contentView, isVip);
        }
    }

    /**
     * With isMore false the existing entries are cleared first; a null list changes nothing, and a
     * list with null data only clears when isMore is false.
     */
    public void addDiscusses(DiscussList list, boolean isMore) {
        if (list != null) {
            if (!isMore) {
                discusses.clear();
            }
            if (list.getData() != null) {
                discusses.addAll(list.getData());
            }
        }
    }

    public List getDiscusses() {
        return discusses;
    }

    /**
     * Inserting at index 0 shifts every existing entry down by one position.
     */
    public void addDiscussToTop(Discuss discuss) {
        discusses.add(0, discuss);
    }

    /**
     * Caches the item_discuss child views by id so each bind avoids repeated lookups.
     */
    private class DiscussViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private TextView contentView;
        private StarView starView;
        private TextView nameView;
        private RoundedImageView avatarView;
        private ImageView vipView;

        private DiscussViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.discuss_time);
            contentView = itemView.findViewById(R.id.discuss_content);
            starView = itemView.findViewById(R.id.discuss_star);
            nameView = itemView.findViewById(R.id.discuss_name);
            avatarView = itemView.findViewById(R.id.discuss_avatar);
            vipView = itemView.findViewById(R.id.discuss_vip_icon);
        }
    }
}
