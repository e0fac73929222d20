/*
 * Holds the discussion list for DiscussFragment and binds each entry into a row with rating stars,
 * time, text, avatar and name, styled differently for VIP authors. Discussion rows use view type
 * 9982 and take positions 0 onward. Any other view type comes from BaseLoadMoreAdapter, whose
 * extra rows are counted after them. The fragment fills the list through updateDiscusses and
 * addTop and then calls notifyDataSetChanged itself, since neither method notifies.
 */
package com.dramenix.dragonmap.ui.home.topic.discuss;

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
import com.dramenix.dragonmap.module.vip.VipStyleUtils;
import com.dramenix.dragonmap.ui.home.topic.widget.StarView;
import com.dramenix.dragonmap.util.format.TimeFormatter;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class DiscussListAdapter extends BaseLoadMoreAdapter {
    /**
     * Raw List of Discuss objects, cast back to Discuss when bound. It starts empty and is never
     * replaced, only cleared and refilled.
     */
    private List discusses = new ArrayList<>();

    public List getDiscusses() {
        // Returns the live list, so callers see later changes to it.
        return discusses;
    }

    public void addTop(Discuss discuss) {
        // Shifts every existing item down by one position; the caller must refresh the view
        // afterwards.
        discusses.add(0, discuss);
    }

    @Override
    public int getItemCount() {
        // Discussion rows plus whatever rows the base class adds; for example, 30 discussions and
        // one base row give 31.
        return discusses == null ? 0 : discusses.size() + super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The base class answers first, and a value of 0 or more means the position is one of its
        // own rows.
        int itemViewType = super.getItemViewType(position);
        if (itemViewType >= 0) {
            return itemViewType;
        }
        // view type of a discuss item
        return 9982;
    }

    /**
     * A null discussList changes nothing even when append is false, so a failed parse keeps what
     * was shown. A list with null data clears (when not appending) but adds nothing.
     */
    public void updateDiscusses(DiscussList discussList, boolean append) {
        if (discussList != null) {
            if (!append) {
                discusses.clear();
            }
            if (discussList.getData() != null) {
                discusses.addAll(discussList.getData());
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 9982) {
            // Uses position directly as the list index, which holds only because discussion rows
            // come before any base-class rows.
            Discuss discuss = (Discuss) discusses.get(position);
            boolean isVip = discuss.isVip();
            DiscussViewHolder discussViewHolder = (DiscussViewHolder) holder;
            // Rows are display-only, so taps on the stars never change a discussion's rating.
            discussViewHolder.starView.disableTouch();
            discussViewHolder.starView.setRating(discuss.getStar());
            discussViewHolder.timeView.setText(TimeFormatter.format(discuss.getCreatetime()));
            discussViewHolder.contentView.setText(discuss.getContent());
            Glide.with(App.getInstance()).load(discuss.getImg())
                    .placeholder(R.drawable.ic_avatar_default).into(discussViewHolder.avatarView);
            discussViewHolder.vipBadge.setVisibility(isVip ? View.VISIBLE : View.GONE);
            discussViewHolder.nameView.setText(discuss.getName());
            // Colour and VIP styling are set on every bind for both cases, so a recycled row from
            // a VIP author does not carry its look over to a normal one.
            discussViewHolder.nameView.setTextColor(App.getInstance().getResources()
                    .getColor(isVip ? R.color.vip : R.color.blue2));
            VipStyleUtils.apply(discussViewHolder.nameView, isVip);
            VipStyleUtils.apply(discussViewHolder.timeView, isVip);
            VipStyleUtils.apply(discussViewHolder.contentView, isVip);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 9982) {
            // Rows of any other type are built by the base class.
            return super.onCreateViewHolder(parent, viewType);
        }
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_discuss, parent, false);
        return new DiscussViewHolder(itemView);
    }

    private class DiscussViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private TextView contentView;
        private StarView starView;
        private TextView nameView;
        private RoundedImageView avatarView;
        private ImageView vipBadge;

        private DiscussViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.txt_time);
            contentView = itemView.findViewById(R.id.txt_content);
            starView = itemView.findViewById(R.id.star_view);
            nameView = itemView.findViewById(R.id.txt_name);
            avatarView = itemView.findViewById(R.id.img_avatar);
            vipBadge = itemView.findViewById(R.id.img_badge_vip);
        }
    }
}
