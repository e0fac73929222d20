/*
 * Lists guide groups as checkboxes, with the row at selectedIndex checked and bold. Each row's tag
 * holds its position, and the adapter itself handles every click. A click moves the highlight and
 * tells the listener the new group's id, but only when it differs from the last id reported.
 */
package com.dramenix.dragonmap.ui.home.ly;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.ly.LyGuideData;
import com.dramenix.dragonmap.model.ly.LyGuideGroup;

import java.util.ArrayList;
import java.util.List;

public class LyGuideRightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    public static final int TYPE_ITEM = 9982;
    /**
     * Starts at 0, so the first group is highlighted before any click; the listener is not called
     * for that initial state.
     */
    private int selectedIndex = 0;
    /**
     * Holds only LyGuideGroup objects, copied from the data in setData.
     */
    private List groups = new ArrayList();
    private LyGuideData guideData;
    private GroupSelectListener listener;
    /**
     * Last id sent to the listener. It is null until the first click, so the first click on any
     * group reports that group.
     */
    private String selectedId;

    public LyGuideRightAdapter(GroupSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the group list; data must be non-null, and the caller must notify the adapter
     * afterwards.
     */
    public void setData(LyGuideData data) {
        this.guideData = data;

        groups.clear();
        for (LyGuideGroup group : guideData.getGroupList()) {
            groups.add(group);
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_ITEM) {
            GroupViewHolder vh = (GroupViewHolder) holder;
            LyGuideGroup group = (LyGuideGroup) groups.get(position);
            vh.checkBox.setText(group.getGroupName());
            vh.checkBox.setChecked(selectedIndex == position);
            vh.checkBox.setTypeface(selectedIndex == position ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        // Tag and listener are set on every bind, so recycled rows report their new position.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    /**
     * Reads the position from the tag, moves the highlight, redraws all rows, then reports the
     * group id. Tapping the already selected group redraws but does not call the listener.
     * Example: clicks on A, B, B report A and then B only. Any exception, including a missing tag,
     * is printed and swallowed.
     */
    @Override
    public void onClick(View v) {
        try {
            int position = (int) v.getTag();
            Object obj = groups.get(position);
            selectedIndex = position;
            notifyDataSetChanged();

            String selectedId = ((LyGuideGroup) obj).getId();
            //已经选中的项不再触发事件
            if(listener != null && !selectedId.equals(this.selectedId)){
                this.selectedId = selectedId;
                listener.onGroupSelected(selectedId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == TYPE_ITEM) {
            vh = new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guide_group, parent, false));
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one type, so the type checks in onBindViewHolder and onCreateViewHolder
        // always pass.
        return TYPE_ITEM;
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.title);
        }
    }

    public interface GroupSelectListener {
        void onGroupSelected(String selectedId);
    }
}
