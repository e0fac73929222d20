/*
 * Shows the right-hand list of checkable titles: a fixed "map search" entry followed by one entry
 * per top-level group in OnlineMapData. Every row uses view type 9982 and the checkbox layout, and
 * the checked row is the one at selectedIndex. A click updates selectedIndex, redraws the list,
 * and reports the row's title to the listener only if it differs from the last title reported.
 */
package com.dramenix.dragonmap.ui.discover.map;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.online.OnlineMap;
import com.dramenix.dragonmap.model.online.OnlineMapData;

import java.util.ArrayList;
import java.util.List;

public class MapRightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private OnlineMapData mapData;
    private List items = new ArrayList<>();
    private TitleSelectListener listener;
    /**
     * Starts at 0, so the "map search" entry is checked at first.
     */
    private int selectedIndex;
    /**
     * Last title reported; null at first, so the first click always reports.
     */
    private String selectedTitle;

    public MapRightAdapter(TitleSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Clicking the same row again, or another row with the same title, is not reported again;
     * title must be non-null.
     */
    private void notifySelected(int index, String title) {
        if (listener != null && !title.equals(selectedTitle)) {
            selectedTitle = title;
            listener.onTitleSelected(title);
        }
    }

    /**
     * Does not reset selectedIndex or selectedTitle.
     */
    public void setData(OnlineMapData mapData) {
        this.mapData = mapData;
        items.clear();
        items.add("地图搜索");
        for (OnlineMap map : mapData.getFileList()) {
            items.add(map);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 9982;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 9982) {
            // The label is either the plain string or the group map's title.
            String title = items.get(position) instanceof String ? items.get(position).toString() : ((OnlineMap) items.get(position)).getTitle();
            CheckViewHolder viewHolder = (CheckViewHolder) holder;
            viewHolder.checkBox.setText(title);
            viewHolder.checkBox.setChecked(selectedIndex == position);
            viewHolder.checkBox.setTypeface(selectedIndex == position ? Typeface.defaultFromStyle(Typeface.BOLD)
                    : Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        // Tag and listener are set on every row, since every row has the same view type.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any exception here is printed and swallowed, leaving the click without effect from that
        // point.
        try {
            int position = (int) view.getTag();
            Object item = items.get(position);
            selectedIndex = position;
            // The whole list is redrawn so that the row checked before unchecks.
            notifyDataSetChanged();
            if (item instanceof String) {
                notifySelected(position, item.toString());
            } else {
                OnlineMap map = (OnlineMap) item;
                notifySelected(position, map.getTitle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        View itemView;
        RecyclerView.ViewHolder viewHolder = null;
        if (type == 9982) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.card_item_map_checkbox, viewGroup, false);
            viewHolder = new CheckViewHolder(itemView);
        }
        return viewHolder;
    }

    public interface TitleSelectListener {
        void onTitleSelected(String query);
    }

    private class CheckViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;

        public CheckViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.title);
        }
    }

}
