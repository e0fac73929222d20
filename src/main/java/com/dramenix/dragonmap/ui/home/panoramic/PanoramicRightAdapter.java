/*
 * Lists each group in PanoramicMapData as a checkbox row and reports which group the user picks.
 * setData copies the groups in order. onBindViewHolder checks and bolds the row at
 * selectedPosition. onClick, registered as the listener on every row, moves the selection, redraws
 * all rows, and calls OnGroupSelectedListener when the group name changes. selectedPosition starts
 * at 0, so the first group appears selected before any tap.
 */
package com.dramenix.dragonmap.ui.home.panoramic;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.R;

import com.dramenix.dragonmap.model.panoramic.PanoramicMapData;
import com.dramenix.dragonmap.model.panoramic.PanoramicMapGroup;

import java.util.ArrayList;
import java.util.List;

public class PanoramicRightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * The only view type; getItemViewType returns it for every row.
     */
    public static final int TYPE_GROUP_INFO_ITEM = 9982;
    private List groups = new ArrayList();
    /**
     * Index of the highlighted row. setData does not reset it, so it carries over when data is
     * reloaded.
     */
    private int selectedPosition;
    private OnGroupSelectedListener listener;
    private PanoramicMapData mapData;
    /**
     * Last name passed to the listener. It is null until the first tap, so even a first tap on the
     * already highlighted first group fires the listener.
     */
    private String selectedGroupName;

    public PanoramicRightAdapter(OnGroupSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(PanoramicMapData mapData) {
        this.mapData = mapData;
        groups.clear();
        for (PanoramicMapGroup group : mapData.getMapList()) {
            groups.add(group);
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_GROUP_INFO_ITEM:
                GroupViewHolder groupViewHolder = (GroupViewHolder) viewHolder;
                PanoramicMapGroup group = (PanoramicMapGroup) groups.get(position);
                groupViewHolder.checkBox.setText(group.getGroupName());
                // Checked state and bold typeface come from the same comparison, so only the
                // selected row shows either.
                groupViewHolder.checkBox.setChecked(selectedPosition == position);
                groupViewHolder.checkBox.setTypeface(selectedPosition == position ? Typeface.defaultFromStyle(Typeface
                        .BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        // The tag stores this row's current position so the shared onClick knows which row was
        // tapped. It is rewritten on every bind because rows are recycled.
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            int position = (int) v.getTag();
            Object item = groups.get(position);
            selectedPosition = position;
            // Rebinds every row so the check mark and bold move to the new selection.
            notifyDataSetChanged();
            String tag = ((PanoramicMapGroup) item).getGroupName();
            if (listener != null) {
                // Repeated taps on the same group do not call the listener again. Tapping "X"
                // twice fires once; tapping "X", "Y", "X" fires three times.
                if (!tag.equals(selectedGroupName)) {
                    selectedGroupName = tag;
                    listener.onGroupSelected(tag);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_GROUP_INFO_ITEM:
                return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131492996,
                        parent, false));
        }
        // This adapter only produces TYPE_GROUP_INFO_ITEM, so this return is not reached.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_GROUP_INFO_ITEM;
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;

        public GroupViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.title);
        }
    }

    public interface OnGroupSelectedListener {
        void onGroupSelected(String groupName);
    }
}
