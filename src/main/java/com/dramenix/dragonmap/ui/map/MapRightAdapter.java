/*
 * Supplies the right-hand list of the map browser: one flat list mixing MapGroup headers and
 * MapSubGroup rows, where tapping a header expands or collapses its sub-groups in place and
 * tapping a sub-group highlights it and reports its id. onBindViewHolder tags each row with its
 * position, and onClick reads that tag back to find the tapped item. The highlighted row is
 * tracked by position in curPosition. lastId stops the same id from being sent to the
 * OnGroupChangedListener twice in a row.
 */
package com.dramenix.dragonmap.ui.map;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.map.MapData;
import com.dramenix.dragonmap.model.map.MapGroup;
import com.dramenix.dragonmap.model.map.MapSubGroup;

import java.util.ArrayList;
import java.util.List;

public class MapRightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * getItemViewType returns TYPE_TITLE for MapGroup rows and TYPE_SUB_TITLE for any other row.
     */
    public static final int TYPE_TITLE = 9981;
    public static final int TYPE_SUB_TITLE = 9982;

    private OnGroupChangedListener listener;
    /**
     * Holds MapGroup and MapSubGroup objects in display order. The sub-groups of an expanded group
     * sit directly after its header, and the collapse logic in onClick relies on that.
     */
    private List items = new ArrayList();

    /**
     * setData does not clear this, so choosing the same sub-group again after a reload is not
     * reported a second time.
     */
    private String lastId;
    private MapData mData;
    /**
     * Adapter position of the highlighted sub-group row, or -1 for none. It is reset whenever rows
     * are inserted or rebuilt, because those changes shift positions.
     */
    private int curPosition = -1;
    private int normalColor;
    private int checkedColor;
    private int normalTextColor;

    public MapRightAdapter( OnGroupChangedListener listener){
        this.listener = listener;
    }

    /**
     * Rebuilds the rows, lists every sub-group of each non-CY group and marks that group
     * expanded. This does not notify; the caller must call notifyDataSetChanged().
     */
    public void setData(MapData data) {
        this.mData = data;
        items.clear();
        curPosition = -1;

        for (MapGroup group : mData.getGroupList()) {
            items.add(group);
            // CY groups get a header row only, with no sub-group rows, and are not marked expanded
            // here.
            if (group.isCYMap()) continue;
            group.setExpanded(true);
            for (MapSubGroup subGroup : group.getSubGroupList()) {
                items.add(subGroup);
            }
        }

        normalColor = App.getInstance().getResources().getColor(R.color.color_gray11);
        checkedColor = App.getInstance().getResources().getColor(R.color.colorPrimaryDark);
        normalTextColor = App.getInstance().getResources().getColor(R.color.color_gray10);
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof MapGroup) {
            return TYPE_TITLE;
        } else {
            return TYPE_SUB_TITLE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_TITLE:
                return new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_map_title, parent, false));
            case TYPE_SUB_TITLE:
                return new SubTitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_map_sub_title, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_TITLE:
                TitleHolder th = (TitleHolder) holder;
                MapGroup mapGroup = (MapGroup) items.get(position);
                th.title.setText(mapGroup.getGroupName());
                // CY headers have nothing to toggle, so their arrow is hidden but keeps its space.
                // An expanded group's arrow is turned 90 degrees.
                th.arrow.setVisibility(mapGroup.isCYMap() ? View.INVISIBLE : View.VISIBLE);
                th.arrow.setRotation(mapGroup.isExpanded() ? 90 : 0);
                break;
            case TYPE_SUB_TITLE:
                SubTitleHolder sth = (SubTitleHolder) holder;
                MapSubGroup mapSubGroup = (MapSubGroup) items.get(position);
                sth.itemView.setBackgroundColor(curPosition == position ? checkedColor : normalColor);
                sth.title.setText(mapSubGroup.getGroupName());
                sth.title.setTextColor(curPosition == position ? Color.WHITE : normalTextColor);
                break;
        }

        // onClick reads this tag back. Every change to the structure calls notifyDataSetChanged,
        // so all tags are rebound.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        try {
            int position = (Integer) v.getTag();
            Object object = items.get(position);

            if (object instanceof MapSubGroup) {
                // Every row is redrawn so that the previous highlight clears. The id is then
                // passed on, and it is dropped if it matches the last one sent.
                curPosition = position;
                notifyDataSetChanged();
                callGroupChangedIfCan(((MapSubGroup) object).getId());
            } else if (object instanceof MapGroup) {
                MapGroup mapGroup = (MapGroup) object;
                if (mapGroup.isCYMap()) {
                    // A CY header has no sub-rows, so a tap reports this fixed id instead of
                    // toggling.
                    callGroupChangedIfCan("e870ebbe0092d382ce2edd1d9ca8c140");
                    return;
                }

                curPosition = -1;
                mapGroup.setExpanded(!mapGroup.isExpanded());
                int count = mapGroup.getSubGroupList().size();

                if (mapGroup.isExpanded()) {
                    items.addAll(position + 1, mapGroup.getSubGroupList());
                } else {
                    // Collapsing removes rows from the last sub-row back toward the header, so the
                    // indices still to be removed do not shift. For example, a header at 2 with
                    // count 3 removes 5, then 4, then 3. Expanding instead inserts the rows at 3,
                    // 4 and 5.
                    for (int i = position+count; i > position; --i) {
                        items.remove(i);
                    }
                }

                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callGroupChangedIfCan(String id) {
        // The listener is called only when one exists and the id differs from the last one
        // reported. lastId is updated before the call.
        if (listener != null && !id.equals(lastId)) {
            lastId = id;
            listener.onGroupChanged(id);
        }

    }

    private class TitleHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private View arrow;

        public TitleHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            arrow = itemView.findViewById(R.id.arrow);
        }
    }

    private class SubTitleHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public SubTitleHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }

    public interface OnGroupChangedListener {
        void onGroupChanged(String groupId);
    }
}
