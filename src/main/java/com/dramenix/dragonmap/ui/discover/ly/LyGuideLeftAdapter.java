/*
 * Flattens a two-level guide tree into one list for a sectioned grid, where each category adds a
 * String title row followed by its guides. The view type comes from the class, String for titles
 * and LyGuideItem for guides. indexOfGroup maps a category name back to its title row so that
 * another list can scroll here. Tapping a guide opens its summary screen from the hosting
 * activity.
 */
package com.dramenix.dragonmap.ui.discover.ly;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.support.AppUtils;

import com.bumptech.glide.Glide;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.ly.LyGuideItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 攻略列表（按照分类排列）
 */
public class LyGuideLeftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 9980: guide item, 9981: group title
    private List groupItems = new ArrayList();

    /**
     * Searches in order for the first String equal to the name and returns its flat adapter
     * position; an empty list or no match gives 0, the top. For example, category A with two
     * guides and B with one give A, a0, a1, B, b0, and "B" maps to 3.
     */
    public int indexOfGroup(String groupName) {
        int offset = 0;
        if (groupItems == null || groupItems.size() <= 0) {
            return offset;
        }

        for (int i = 0; i < groupItems.size(); i++) {
            Object groupItem = groupItems.get(i);
            if (groupItem instanceof String && groupName.equals(groupItem)) {
                offset = i;
                break;
            }
        }
        return offset;
    }

    /**
     * Replaces the whole list. The root's children and each category's children must be non-null
     * lists, because both are iterated directly. Each guide records its order within its own
     * category, counting from 0 in every category.
     */
    public void setGuideItems(LyGuideItem listItem) {
        groupItems.clear();

        List<LyGuideItem> childTrail = listItem.getFileList();
        for (LyGuideItem item : childTrail) {
            groupItems.add(item.getTitle());
            List<LyGuideItem> groupFiles = item.getFileList();
            for (int i = 0; i < groupFiles.size(); i++) {
                LyGuideItem groupItem = groupFiles.get(i);
                groupItem.setOrderInGroup(i);
                groupItems.add(groupItem);
            }
        }
    }

    @Override
    public int getItemCount() {
        return groupItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object groupItem = groupItems.get(position);
        if (groupItem instanceof LyGuideItem) {
            return 9980;
        } else {
            return 9981;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 9980) {
            // The item is kept as the view tag so the click handler needs no position lookup.
            LyGuideItem item = (LyGuideItem) groupItems.get(position);
            GuideViewHolder guideHolder = (GuideViewHolder) holder;
            guideHolder.titleView.setText(item.getTitle());
            guideHolder.itemView.setTag(item);
            // A guide cell shows the thumbnail of the guide's first child. When that lookup
            // throws, for example for a guide with no children, the exception is logged and
            // binding ends with only the title set.
            try {
                Glide.with(App.getInstance())
                        .load(item.getFileList().get(0).getThumbnail())
                        .placeholder(R.drawable.ly_ic_placeholder)
                        .into(guideHolder.thumbnailView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (viewType == 9981) {
            String title = (String) groupItems.get(position);
            GroupTitleViewHolder groupHolder = (GroupTitleViewHolder) holder;
            groupHolder.titleView.setText(title);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemViewHolder = null;
        switch (viewType) {
            case 9981:
                View groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_guide_group_item, parent, false);
                itemViewHolder = new GroupTitleViewHolder(groupView);
                break;
            case 9980:
                View guideView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_guide_item, parent, false);
                itemViewHolder = new GuideViewHolder(guideView);
                break;
        }
        return itemViewHolder;
    }

    private class GroupTitleViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public GroupTitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_file_name);
        }
    }

    private class GuideViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView thumbnailView;
        public ImageView checkView;

        public GuideViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_file_name);
            thumbnailView = itemView.findViewById(R.id.iv_thumbnail);
            checkView = itemView.findViewById(R.id.iv_check);

            // The listener is set once per holder, but the item is read from the tag set on each
            // bind, so a recycled holder opens the guide it currently shows.
            itemView.setOnClickListener(this::onGuideClick);
        }

        private void onGuideClick(View v) {
            // A click is ignored when no activity can be found from the view.
            Activity activity = AppUtils.getActivityFromView(v);
            if (activity == null) {
                return;
            }
            LyGuideItem item = (LyGuideItem) v.getTag();
            CommonActivity.openGuideSummary(activity, item);
        }
    }
}
