/*
 * Binds review entries to rows in a RecyclerView on top of BookLoadMoreAdapter, which supplies any
 * extra rows counted by its getItemCount. Entries live in one list: setDiscussList replaces or
 * extends it per page, and insertDiscuss adds to its front. Each review row shows stars, date,
 * text, avatar, author and VIP styling.
 */
package com.dramenix.dragonmap.ui.book;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.util.WidgetUtil;
import com.dramenix.dragonmap.model.book.Discuss;
import com.dramenix.dragonmap.model.book.DiscussList;
import com.dramenix.dragonmap.ui.book.widget.StarView;
import com.dramenix.dragonmap.util.base.TextUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表适配器
 */
public class DiscussListAdapter extends BookLoadMoreAdapter {
    /**
     * View type for review rows. Any negative type from the base class is mapped to it.
     */
    public static final int TYPE_DISCUSS = 9982;

    private List items = new ArrayList();

    @Override
    public int getItemViewType(int position) {
        int ret = super.getItemViewType(position);
        return ret < 0 ? TYPE_DISCUSS : ret;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_DISCUSS) {
            return super.onCreateViewHolder(parent, viewType);
        }
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_discuss, parent, false);
        return new DiscussHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == TYPE_DISCUSS) {
            // position indexes items directly, so review rows must occupy positions 0 to
            // items.size()-1, with the base class's rows after them.
            Discuss item = (Discuss) items.get(position);

            // Holders are recycled, so the VIP logo, author color and the three shadow layers are
            // set both ways on every bind, not only for VIP entries.
            boolean isVip = item.isVip();

            DiscussHolder discussHolder = (DiscussHolder) holder;
            discussHolder.rateStarView.setDisableTouch();
            discussHolder.rateStarView.setCurrentStarCount(item.getStar());
            discussHolder.rateTimeTV.setText(TextUtil.formatDate(item.getCreatetime()));
            discussHolder.rateContentTV.setText(item.getContent());
            Glide.with(App.getInstance()).
                    asBitmap().
                    load(item.getImg()).
                    placeholder(R.drawable.ic_me_face_ph).
                    into(discussHolder.face);
            discussHolder.vipLogo.setVisibility(isVip?View.VISIBLE:View.GONE);
            discussHolder.authorTV.setText(item.getName());
            discussHolder.authorTV.setTextColor(App.getInstance().getResources().getColor(isVip?R.color.color_red1:R.color.color_gray7));
            WidgetUtil.setShadowLayerFor(discussHolder.authorTV, isVip);
            WidgetUtil.setShadowLayerFor(discussHolder.rateTimeTV, isVip);
            WidgetUtil.setShadowLayerFor(discussHolder.rateContentTV, isVip);
        }
    }

    @Override
    public int getItemCount() {
        int load = super.getItemCount();
        // Review count plus the base class's count. Example: 30 reviews and 1 extra row gives 31.
        return items==null?0:items.size() + load;
    }

    /**
     * With isDown false the list is cleared first. A null discussList changes nothing, while a
     * list with null data still clears.
     */
    public void setDiscussList(DiscussList discussList, boolean isDown) {
        if (discussList != null) {
            if (!isDown) {
                items.clear();
            }
            if (discussList.getData() != null) {
                items.addAll(discussList.getData());
            }
        }
    }

    public void insertDiscuss(Discuss discuss) {
        // Newest entries go to index 0, ahead of every loaded page.
        items.add(0, discuss);
    }

    /**
     * Returns the live list, not a copy. Callers clear it and read its size directly.
     */
    public List getItems() {
        return items;
    }

    private class DiscussHolder extends RecyclerView.ViewHolder {
        private TextView rateTimeTV;
        private TextView rateContentTV;
        private StarView rateStarView;
        private ImageView vipLogo;

        private TextView authorTV;
        private RoundedImageView face;

        /**
         * Looks up each child view once per holder, so binding does not search the layout again.
         */
        private DiscussHolder(View itemView) {
            super(itemView);
            rateTimeTV = (TextView) itemView.findViewById(R.id.rateTimeTV);
            rateContentTV = (TextView) itemView.findViewById(R.id.rateContentTV);
            rateStarView = (StarView) itemView.findViewById(R.id.rateStarView);
            authorTV = (TextView) itemView.findViewById(R.id.authorTV);
            face = (RoundedImageView) itemView.findViewById(R.id.face);
            vipLogo = (ImageView) itemView.findViewById(R.id.vipLogo);
        }
    }

}
