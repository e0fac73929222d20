/*
 * Feeds a RecyclerView a flat list that mixes sub-group title rows with map tiles. setItems
 * flattens the groups of a MapData into that list, and getItemViewType tells the two row kinds
 * apart by whether an entry is a Map. Each map tile keeps its Map in the view tag. Its click
 * handler opens a summary screen, the map viewer or a MapDownloadDialog, depending on the map.
 * indexOf gives a caller the position of a sub-group's title row.
 */
package com.dramenix.dragonmap.ui.map;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.model.map.Map;
import com.dramenix.dragonmap.model.map.MapData;
import com.dramenix.dragonmap.model.map.MapGroup;
import com.dramenix.dragonmap.model.map.MapSubGroup;
import com.dramenix.dragonmap.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class MapLeftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns only these two values, so onCreateViewHolder sees no other type.
     */
    public static final int TYPE_MAP = 9980;
    public static final int TYPE_TITLE = 9981;

    /**
     * Raw list of MapSubGroup headers, each followed by its Map entries. getItems returns this
     * same list, so changes made through it show in the adapter.
     */
    private List items = new ArrayList();

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a Map is treated as a title row and cast to MapSubGroup in
        // onBindViewHolder.
        return (items.get(position) instanceof Map) ? TYPE_MAP : TYPE_TITLE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_MAP:
                return new MapGridHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_map, parent, false));
            case TYPE_TITLE:
                return new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_map_title, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_MAP:
                Map map = (Map) items.get(position);
                MapGridHolder mapGridHolder = (MapGridHolder) holder;
                mapGridHolder.title.setText(map.getTitle());
                // The click listener set up in MapGridHolder reads the current map from this tag,
                // which stays correct after the holder is reused.
                mapGridHolder.itemView.setTag(map);

                // Loading through the application context ties the request to the app, not to the
                // screen. The placeholder shows until the thumbnail arrives.
                Glide.with(App.getInstance())
                        .load(map.getThumbnailUrl())
                        .placeholder(R.drawable.ic_map_placeholder_group)
                        .crossFade()
                        .into(mapGridHolder.image);

                break;
            case TYPE_TITLE:
                MapSubGroup subGroup = (MapSubGroup) items.get(position);
                TitleHolder titleHolder = (TitleHolder) holder;
                titleHolder.title.setText(subGroup.getGroupName());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List getItems() {
        return items;
    }

    /**
     * Each sub-group of each group adds its header and then its maps, and each map is numbered by
     * its index within that sub-group. Sub-groups A with two maps and B with one give [A, a0, a1,
     * B, b0] with orders 0, 1, 0. This method does not call notifyDataSetChanged, so the caller
     * must.
     */
    public void setItems(MapData mapData) {
        items.clear();

        for(MapGroup group : mapData.getGroupList()) {
            for(MapSubGroup subGroup : group.getSubGroupList()) {
                items.add(subGroup);
                for(int i=0; i<subGroup.getMapList().size(); i++) {
                    Map map = subGroup.getMapList().get(i);
                    map.setOrderInGroup(i);

                    items.add(map);
                }
            }
        }
    }

    /**
     * Returns the list position of the header whose id matches: 3 for B in the example above. A
     * null id, an empty list or no match returns 0, the same value as a match on the first row.
     */
    public int indexOf(String subGroupId) {
        if(subGroupId != null && items != null && items.size()>0) {
            for(int i=0; i<items.size(); i++) {
                Object object = items.get(i);
                if(object instanceof MapSubGroup) {
                    MapSubGroup group = (MapSubGroup) object;
                    if(subGroupId.equals(group.getId())) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    private class MapGridHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView image;

        public MapGridHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            image = (ImageView) itemView.findViewById(R.id.image);
            // The order of checks sets the route. A map with a summary always opens the summary
            // screen, even when downloaded. Otherwise a downloaded map opens the viewer, and a map
            // not yet downloaded shows the download dialog.
            itemView.setOnClickListener(view -> {
                Activity activity = CommonUtil.getActivityFromView(view);
                if(activity == null) {
                    return;
                }

                Map map = (Map) view.getTag();

                if(map.getSummary() != null) {
                    CommonActivity.toMapGridItemSummaryActivity(activity, map);
                    return;
                }

                if(map.isDownloaded()) {
                    FullScreenActivity.toMapDetailsActivity(activity, map);
                } else {
                    // The dialog reports false only after its cancel button, and the local file is
                    // then deleted. On success the viewer opens with the same map.
                    MapDownloadDialog.newInstance(activity, map, success -> {
                        if(success) {
                            FullScreenActivity.toMapDetailsActivity(activity, map);
                        } else {
                            map.getLocalStorageFile().delete();
                        }
                    }).show();
                }
            });

        }
    }

    private class TitleHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public TitleHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
