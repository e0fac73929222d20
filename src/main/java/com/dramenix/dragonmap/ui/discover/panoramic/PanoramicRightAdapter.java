/*
 * Shows group names in a vertical list and highlights the tapped one. setData copies the groups
 * and loads the colors, and onBindViewHolder paints each row as selected or not and tags it with
 * its position. onClick reads the tag back, marks that row selected and redraws every row, and
 * when the name differs from the last one used, it asks the fragment held by the listener to
 * scroll the map grid. The listener is declared as the empty OnGroupSelectedListener but used by
 * casting it to GroupSelectionListener.
 */
package com.dramenix.dragonmap.ui.discover.panoramic;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.panoramic.PanoramicMapData;
import com.dramenix.dragonmap.model.panoramic.PanoramicMapGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 全景地图，右侧组列表Adapter
 */
public class PanoramicRightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private List groups = new ArrayList();
    /**
     * -1 means no row is highlighted until the first tap.
     */
    private int selectedIndex = -1;
    private int selectedColor;
    private int unselectedColor;
    private int unselectedTextColor;

    /**
     * Name of the last group scrolled to; tapping it again does not scroll.
     */
    private String selectedGroupName;

    private PanoramicMapData mapData;

    private PanoramicRightAdapter.OnGroupSelectedListener listener;

    public PanoramicRightAdapter(PanoramicRightAdapter.OnGroupSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The colors are set here, so this has to run before rows are bound; like the left adapter, it
     * does not notify by itself.
     */
    public void setData(PanoramicMapData data) {
        mapData = data;
        groups.clear();
        for (PanoramicMapGroup group : mapData.getMapList()) {
            groups.add(group);
        }
        unselectedColor = Color.WHITE;
        selectedColor = Color.parseColor("#8597F8");
        unselectedTextColor = App.getInstance().getResources().getColor(2131099864);
    }

    public interface OnGroupSelectedListener {
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses one view type, which onCreateViewHolder and onBindViewHolder both check.
        return 9982;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 9982) {
            GroupViewHolder gvHolder = (GroupViewHolder) holder;
            PanoramicMapGroup group = (PanoramicMapGroup) groups.get(position);
            gvHolder.itemView.setBackgroundColor(selectedIndex == position ? selectedColor : unselectedColor);
            gvHolder.title.setText(group.getGroupName());
            gvHolder.title.setTextColor(selectedIndex == position ? Color.WHITE : unselectedTextColor);
        }
        // The position stored here is the one onClick uses to find the group.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // Any failure while handling the tap, such as a bad tag or a listener of another type,
            // is caught and printed.
            int index = (int) v.getTag();
            Object group = groups.get(index);
            selectedIndex = index;
            // Redrawing every row clears the old highlight and paints the new one.
            this.notifyDataSetChanged();

            String groupName = ((PanoramicMapGroup) group).getGroupName();
            // Example: tap "A" and the grid scrolls; tap "A" again and the highlight redraws but
            // the grid does not move, even if it was scrolled away meanwhile.
            if (listener != null && !groupName.equals(selectedGroupName)) {
                selectedGroupName = groupName;
                ((GroupSelectionListener) listener).fragment.scrollToGroup((((GroupSelectionListener) listener).layoutManager), groupName);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 9982) {
            View view = LayoutInflater.from(parent.getContext()).inflate(2131492984, parent, false);
            holder = new GroupViewHolder(view);
        }
        return holder;
    }

    /**
     * 地图组，垂直分标
     */
    private class GroupViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public GroupViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }
}
