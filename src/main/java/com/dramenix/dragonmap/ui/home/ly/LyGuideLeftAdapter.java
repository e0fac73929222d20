/*
 * Flattens guide data into one mixed list for the left grid, where each group object is followed
 * by its guides. Groups render as title rows and guides as thumbnail cells. The fragment uses
 * findGroupPosition to map a group id from the right-hand list to a scroll position in this list.
 * Tapping a guide cell opens it through CommonActivity, using the LyGuide stored as the cell's tag
 * during binding.
 */
package com.dramenix.dragonmap.ui.home.ly;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.ly.LyGuide;
import com.dramenix.dragonmap.model.ly.LyGuideData;
import com.dramenix.dragonmap.model.ly.LyGuideGroup;
import com.dramenix.dragonmap.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class LyGuideLeftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types are chosen purely by element class: LyGuide elements are items, and anything else
     * is a group.
     */
    public static final int TYPE_GROUP = 9981, TYPE_ITEM = 9980;
    /**
     * Raw list holding both LyGuideGroup and LyGuide objects in display order; its indexes are the
     * adapter positions.
     */
    private List items = new ArrayList();
    /**
     * Linear scan for the first group whose id equals groupId. Example: the flattened list [A, a0,
     * a1, B, b0] gives 3 for B's id. A null id, an empty list or an unknown id all return 0.
     */
    public int findGroupPosition(String groupId){
        if(groupId != null && items != null && items.size() > 0){
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                if(item instanceof LyGuideGroup){
                    if(groupId.equals(((LyGuideGroup) item).getId())){
                        return i;
                    }
                }
            }
        }
        return 0;
    }
    /**
     * Rebuilds the list from scratch, so repeated calls don't duplicate entries, and callers must
     * notify the adapter afterwards. Each guide's orderInGroup is overwritten with its zero-based
     * index within its group; for example, a group's third guide gets 2. data and every group's
     * map list must be non-null.
     */
    public void setData(LyGuideData data) {
        items.clear();
        for (LyGuideGroup group : data.getGroupList()) {
            items.add(group);
            for (int i = 0; i < group.getMapList().size(); i++) {
                LyGuide guide = group.getMapList().get(i);
                guide.setOrderInGroup(i);
                items.add(guide);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof LyGuide)
            return TYPE_ITEM;
        return TYPE_GROUP;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_ITEM) {
            LyGuide item = (LyGuide) items.get(position);
            GuideViewHolder vh = (GuideViewHolder) holder;
            vh.titleView.setText(item.getTitle());
            // The tag carries the bound guide to the click listener set in GuideViewHolder, which
            // has no other reference to it.
            vh.itemView.setTag(item);
            // Uses the application context, so the image request is tied to the application rather
            // than to this view's activity.
            Glide.with(App.getAppContext())
                    .load(item.getThumbnailUrl())
                    .Q(R.drawable.bg_for_map_background)
                    .into(vh.thumbView);
        } else if (type == TYPE_GROUP) {
            LyGuideGroup item = (LyGuideGroup) items.get(position);
            GroupViewHolder vh = (GroupViewHolder) holder;
            vh.titleView.setText(item.getGroupName());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Returns null for any view type other than the two constants, though getItemViewType only
        // yields those two.
        RecyclerView.ViewHolder vh = null;
        if (viewType == TYPE_ITEM) {
            vh = new GuideViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guide_left, parent, false));
        } else if (viewType == TYPE_GROUP) {
            vh = new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guide_group_title, parent, false));
        }
        return vh;
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }
    }

    private class GuideViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView thumbView;

        public GuideViewHolder(@NonNull View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.title);
            this.thumbView = itemView.findViewById(R.id.image);
            ImageView adView = itemView.findViewById(R.id.ad_flag);
            // The listener is attached once per holder and reads the current guide from the tag,
            // so it stays correct as the holder is rebound. It does nothing if the view is not
            // inside an activity.
            itemView.setOnClickListener(l -> {
                Activity activity = ViewUtils.getActivityFromView(l);
                if (activity == null) return;
                LyGuide item = (LyGuide) l.getTag();
                CommonActivity.openGuide(activity, item);
            });
        }
    }
}
