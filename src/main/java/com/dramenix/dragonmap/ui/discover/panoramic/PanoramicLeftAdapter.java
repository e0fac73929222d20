/*
 * Flattens PanoramicMapData into one list of PanoramicMapGroup headers, each followed by its
 * PanoramicMap entries, and shows them as two view types. setData rebuilds the list and records
 * each map's position inside its group, and indexOfGroup turns a group name into the position of
 * its header for scrolling. setData does not notify the adapter, so whoever calls it has to
 * refresh the view afterwards. Map rows load their image through Glide with a placeholder and
 * crossfade, keep the map as the row tag, and all share MapItemClickListener.INSTANCE for clicks.
 */
package com.dramenix.dragonmap.ui.discover.panoramic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.panoramic.PanoramicMap;
import com.dramenix.dragonmap.model.panoramic.PanoramicMapData;
import com.dramenix.dragonmap.model.panoramic.PanoramicMapGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 全景地图，左侧列表Adapter
 */
public class PanoramicLeftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds headers and maps mixed together, in display order; positions in this list are adapter
     * positions.
     */
    private List items = new ArrayList();

    /**
     * Returns the backing list itself, so changes made through it alter what the adapter shows.
     */
    public List getItems() {
        return items;
    }

    /**
     * 寻找指定组第一次出现的列表索引值
     *
     * @param groupName 分组名
     * @return 指定组第一次出现的列表索引值，未找到时为0
     */
    public int indexOfGroup(String groupName) {
        // Example: for [GroupA, a0, a1, GroupB, b0], "GroupB" gives 3; a null or unknown name
        // gives 0, the same as the first header.
        if (groupName != null && items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                if (item instanceof PanoramicMapGroup) {
                    String curGroupName = ((PanoramicMapGroup) item).getGroupName();
                    if (groupName.equals(curGroupName)) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    public void setData(PanoramicMapData data) {
        // Clearing first makes repeated calls replace the content rather than append to it.
        items.clear();
        for (PanoramicMapGroup group : data.getMapList()) {
            items.add(group);
            for (int i = 0; i < group.getMapList().size(); i++) {
                PanoramicMap map = group.getMapList().get(i);
                // The count restarts for each group: GroupA's maps get 0 and 1, GroupB's first map
                // gets 0 again.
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
        // 9980：地图项，9981：分组标题
        Object item = items.get(position);
        // Anything that is not a PanoramicMap is treated as a group header.
        if (item instanceof PanoramicMap) {
            return 9980;
        } else {
            return 9981;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is computed the same way as in onCreateViewHolder, so each cast matches
        // the holder built for that position.
        int viewType = getItemViewType(position);
        if (viewType == 9980) {
            PanoramicMap map = (PanoramicMap) items.get(position);
            MapViewHolder mapHolder = (MapViewHolder) holder;
            mapHolder.title.setText(map.getName());
            // The tag lets the shared click listener find which map a row shows.
            mapHolder.itemView.setTag(map);
            // Loading with the application context ties the request to the app, not to the
            // fragment's lifecycle.
            RequestBuilder requestBuilder = (RequestBuilder) Glide.with(App.getInstance())
                    .load(map.getImage())
                    .placeholder(2131230986);
            DrawableTransitionOptions options = new DrawableTransitionOptions();
            options.crossFade();
            requestBuilder.transition(options);
            requestBuilder.into(mapHolder.image);
        } else if (viewType == 9981) {
            PanoramicMapGroup group = (PanoramicMapGroup) items.get(position);
            GroupViewHolder groupHolder = (GroupViewHolder) holder;
            groupHolder.title.setText(group.getGroupName());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only 9980 and 9981 are ever returned by getItemViewType, so every other type stays null.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 9980) {
            View view = LayoutInflater.from(parent.getContext()).inflate(2131492981, parent, false);
            holder = new MapViewHolder(view);
        } else if (viewType == 9981) {
            View view = LayoutInflater.from(parent.getContext()).inflate(2131492982, parent, false);
            holder = new GroupViewHolder(view);
        }
        return holder;
    }

    /**
     * 地图组，顶部标题
     */
    private class GroupViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public GroupViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }

    /**
     * 地图视图holder
     */
    class MapViewHolder extends RecyclerView.ViewHolder {
        public static final int INITIAL_INDEX = 0;

        public TextView title;
        public ImageView image;

        public MapViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            image = itemView.findViewById(R.id.image);
            // One shared listener instance serves every map row.
            itemView.setOnClickListener(MapItemClickListener.INSTANCE);
        }
    }
}
