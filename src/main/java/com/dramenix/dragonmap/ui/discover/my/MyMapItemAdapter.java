/*
 * Binds a list of MyMap entries, both folders and maps, to RecyclerView items that show a title
 * and a thumbnail, and tracks a selection by position. Outside selection mode a tap passes the map
 * to MapClickListener. Inside selection mode a tap toggles the item's position in
 * selectedPositions and redraws the highlight. As an ItemMoveListener it is driven by
 * ItemTouchCallBack: drags reorder the list and set orderChanged, and swipes remove an entry. Both
 * remap the selected positions so the selection follows the same entries. Selections are tied to
 * positions only, so every change to the list has to either remap or clear the set.
 */
package com.dramenix.dragonmap.ui.discover.my;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.my.MyMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyMapItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, ItemTouchCallBack.ItemMoveListener {

    /**
     * setMaps stores the caller's list itself, and getMaps returns this same list, so drags and
     * removals change the caller's list too.
     */
    private List<MyMap> maps = new ArrayList<>();
    /**
     * Holds indexes into maps, not ids, so these must stay in step with every insertion, removal
     * or move.
     */
    private Set<Integer> selectedPositions = new HashSet<>();
    private boolean selectionMode;
    /**
     * Set by any drag and cleared only through setOrderChanged.
     */
    private boolean orderChanged;
    private MapClickListener clickListener;

    public MyMapItemAdapter(MapClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void removeItem(int position) {
        maps.remove(position);
        // Selected indexes after the removed one shift down by one, and the removed index is
        // dropped. For example, {1, 3, 5} with position 3 removed becomes {1, 4}.
        Set<Integer> shifted = new HashSet<>();
        for (int i : selectedPositions) {
            if (i < position) {
                shifted.add(i);
            } else if (i > position) {
                shifted.add(i - 1);
            }
        }
        selectedPositions = shifted;
        notifyItemRemoved(position);
    }

    public List<MyMap> getSelectedMaps() {
        // Returns null rather than an empty list when nothing is selected. The result follows
        // HashSet iteration order, not list order.
        if (maps == null || maps.size() == 0 || selectedPositions.size() == 0) {
            return null;
        }
        List<MyMap> selectedMaps = new ArrayList<>();
        for (int i : selectedPositions) {
            selectedMaps.add(maps.get(i));
        }
        return selectedMaps;
    }

    public List getMaps() {
        return maps;
    }

    public boolean isOrderChanged() {
        return orderChanged;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Turning selection mode on keeps the current set. Turning it off clears the set and
        // redraws all items to remove the highlights.
        if (!this.selectionMode) {
            selectedPositions.clear();
            notifyDataSetChanged();
        }
    }

    public void setMaps(List<MyMap> maps) {
        this.maps = maps;
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return maps.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every item uses the same view type, 9981, which both onCreateViewHolder and
        // onBindViewHolder check for.
        return 9981;
    }

    public void setOrderChanged(boolean changed) {
        this.orderChanged = changed;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 9981) {
            MapViewHolder mapHolder = (MapViewHolder) holder;
            MyMap map = maps.get(position);
            mapHolder.titleView.setText(map.getTitle());
            // Selected items get white text on a blue background, and other items get dark text on
            // white.
            mapHolder.titleView.setTextColor(selectedPositions.contains(position) ? 0xFFFFFFFF : 0xFF333333);
            mapHolder.titleView.setBackgroundColor(selectedPositions.contains(position) ? 0xFF5672FF : 0xFFFFFFFF);
            // The check icon is always hidden here, so selection is shown only through the title
            // colors.
            mapHolder.checkIcon.setVisibility(View.GONE);

            // The tag carries the view holder so the shared onClick handler can tell which item
            // was tapped.
            mapHolder.itemView.setTag(mapHolder);
            mapHolder.itemView.setOnClickListener(this);

            // Folders always show the folder drawable, and the default thumbnail is shown if
            // loading fails.
            if (map.isDir()) {
                Glide.with(App.getInstance())
                        .load(R.drawable.mymap_folderic_)
                        .error(R.drawable.mydm_defaldthumb)
                        .into(mapHolder.thumbView);
            } else {
                // Prefer the locally stored thumbnail, fall back to the remote one
                String url = map.getThumbLocalStorageFile().exists() ? map.getThumbLocalStorageFile().getAbsolutePath() : map.getThumbnail();
                Glide.with(App.getInstance())
                        .load(url)
                        .centerCrop()
                        .error(R.drawable.mydm_defaldthumb)
                        .into(mapHolder.thumbView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The holder's current adapter position is read at click time, so it reflects moves and
        // removals made after binding. NO_POSITION means the item has no valid position yet, and
        // the tap is ignored.
        int position = ((RecyclerView.ViewHolder) v.getTag()).getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (selectionMode) {
            if (selectedPositions.contains(position)) {
                selectedPositions.remove(position);
            } else {
                selectedPositions.add(position);
            }
            // The whole list is redrawn so the changed item's highlight updates.
            notifyDataSetChanged();
        } else {
            if (clickListener != null) {
                clickListener.onMapClick(maps.get(position));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 9981:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mymap_item, null, false);
                viewHolder = new MapViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        orderChanged = true;
        // Adjacent swaps shift the entries between the two positions by one instead of exchanging
        // the two ends. For example, moving from 1 to 3 in [A, B, C, D] swaps (1,2) and then
        // (2,3), giving [A, C, D, B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(maps, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(maps, i, i - 1);
            }
        }
        // The moved index goes to toPosition, and the indexes between the two positions shift one
        // step toward the old slot. For example, a move from 1 to 3 with {0, 1, 2} selected gives
        // {0, 3, 1}.
        Set<Integer> moved = new HashSet<>();
        for (int i : selectedPositions) {
            if (i == fromPosition) {
                moved.add(toPosition);
            } else if (fromPosition < toPosition && i > fromPosition && i <= toPosition) {
                moved.add(i - 1);
            } else if (fromPosition > toPosition && i >= toPosition && i < fromPosition) {
                moved.add(i + 1);
            } else {
                moved.add(i);
            }
        }
        selectedPositions = moved;
        // notifyItemMoved, not a full refresh, lets the dragged view keep following the finger.
        notifyItemMoved(fromPosition, toPosition);
    }

    private class MapViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView thumbView;
        public ImageView checkIcon;

        public MapViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text);
            thumbView = itemView.findViewById(R.id.img);
            checkIcon = itemView.findViewById(R.id.check);
        }
    }

    public interface MapClickListener {
        void onMapClick(MyMap map);
    }

}
