/*
 * Flattens PanoramicMapData into one list in which each group is followed by its maps. It shows
 * two kinds of row: a group title, and a map cell with a name and an image. setData rebuilds that
 * list and records each map's index within its group. getItemViewType, onCreateViewHolder and
 * onBindViewHolder all pick the row kind by whether the entry is a PanoramicMap. findGroupPosition
 * turns a group name into a row index so callers can scroll there, and tapping a map cell opens
 * FullScreenActivity for the map held in the cell's tag.
 */
package com.dramenix.dragonmap.ui.home.panoramic;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.R;

import com.bumptech.glide.h_2;
import com.bumptech.glide.load.q.f.c_2;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.model.panoramic.PanoramicMap;
import com.dramenix.dragonmap.model.panoramic.PanoramicMapData;
import com.dramenix.dragonmap.model.panoramic.PanoramicMapGroup;
import com.dramenix.dragonmap.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PanoramicLeftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The two type values only need to differ from each other. PanoramicFragment compares against
     * them to set span sizes and spacing.
     */
    public static final int TYPE_MAP_ITEM = 9980;
    public static final int TYPE_GROUP_ITEM = 9981;
    /**
     * Raw list that mixes PanoramicMapGroup and PanoramicMap entries in display order.
     */
    private List items = new ArrayList();

    /**
     * Linear scan by group name; if names repeat, the first matching group wins. For groups A (two
     * maps) and B (one map), items are [A, a0, a1, B, b0], and "B" yields 3.
     */
    public int findGroupPosition(String groupName) {
        if (groupName != null && items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                if (item instanceof PanoramicMapGroup) {
                    if (groupName.equals(((PanoramicMapGroup) item).getGroupName())) {
                        return i;
                    }
                }
            }
        }
        // Returns 0 for a null name, an empty list or no match, which is the first row.
        return 0;
    }

    public void setData(PanoramicMapData mapData) {
        // Clearing first means a second setData call replaces the rows instead of appending. The
        // caller must notify the adapter afterwards.
        items.clear();
        for (PanoramicMapGroup group : mapData.getMapList()) {
            items.add(group);
            for (int i = 0; i < group.getMapList().size(); i++) {
                PanoramicMap map = (PanoramicMap) group.getMapList().get(i);
                // Writes the index within the group onto the PanoramicMap objects themselves, so
                // any other holder of these instances sees it too.
                map.setOrderInGroup(i);
                items.add(map);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a PanoramicMap is treated as a group header.
        if (items.get(position) instanceof PanoramicMap) {
            return TYPE_MAP_ITEM;
        }
        return TYPE_GROUP_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_GROUP_ITEM:
                PanoramicMapGroup group = (PanoramicMapGroup) items.get(position);
                GroupViewHolder groupViewHolder = (GroupViewHolder) viewHolder;
                groupViewHolder.titleView.setText(group.getGroupName());
                break;
            case TYPE_MAP_ITEM:
                PanoramicMap map = (PanoramicMap) items.get(position);
                MapViewHolder mapViewHolder = (MapViewHolder) viewHolder;
                mapViewHolder.titleView.setText(map.getName());
                // The tag carries the bound map. The click listener is set once per holder, so it
                // opens whichever map the recycled view currently shows.
                mapViewHolder.itemView.setTag(map);
                h_2 requestBuilder = (h_2) com.bumptech.glide.b_2.t(App.getContext()).r(map.getImage())
                        .Q(2131230941);
                requestBuilder.y0(new c_2().g());
                requestBuilder.r0(mapViewHolder.imageView);
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_MAP_ITEM:
                return new MapViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131492990, parent,
                        false));
            case TYPE_GROUP_ITEM:
                return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131492989,
                        parent, false));
        }
        // getItemViewType produces only the two types above, so this return is not reached for
        // this adapter's rows.
        return null;
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }
    }

    private class MapViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView imageView;

        public MapViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            imageView = (ImageView) itemView.findViewById(com.minovex.bi.R.id.image);
            itemView.setOnClickListener(v -> {
                // If no activity can be found from the tapped view, the tap does nothing.
                Activity activity = ViewUtils.getActivity(v);
                if (activity == null) {
                    return;
                }
                FullScreenActivity.start(activity, (PanoramicMap) v.getTag());
            });
        }
    }
}
