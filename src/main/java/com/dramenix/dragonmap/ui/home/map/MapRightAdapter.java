/*
 * Fills the right column of the map browser with one checkbox row per entry: a fixed search entry
 * first, then the title of each top-level category from OnlineMapData. Tapping a row records its
 * position, rebinds every row so only that checkbox is checked and bold, and reports the row's
 * title to OnTitleSelectedListener when it differs from the last title reported. All rows share
 * one view type.
 */
package com.dramenix.dragonmap.ui.home.map;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.R;

import com.dramenix.dragonmap.model.online.OnlineMap;
import com.dramenix.dragonmap.model.online.OnlineMapData;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the right column in the map browser
 */

public class MapRightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final int VIEW_TYPE_TITLE_ITEM = 9982;

    /**
     * Position 0 holds a String and the remaining positions hold OnlineMap entries; bind and click
     * resolve each row's title by checking this type.
     */
    private List items = new ArrayList<>();
    private OnlineMapData data;
    private OnTitleSelectedListener listener;
    /**
     * Defaults to 0, so the search entry is checked before any tap.
     */
    private int selectedIndex;
    /**
     * Starts as null, so the first tap with a non-null title always notifies the listener.
     */
    private String selectedTitle;

    public MapRightAdapter(OnTitleSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnTitleSelectedListener {
        void onTitleSelected(String title);
    }

    private class CheckViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;

        public CheckViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.title);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_TITLE_ITEM;
    }

    /**
     * The position argument is not used; a tap on a row whose title equals the last reported one
     * does not notify again. A null title throws here, and onClick catches it after the highlight
     * has already moved.
     */
    private void updateSelection(int position, String title) {
        if (listener != null && !title.equals(selectedTitle)) {
            selectedTitle = title;
            listener.onTitleSelected(selectedTitle);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_TITLE_ITEM:
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(2131492996, viewGroup, false);
                return new CheckViewHolder(v);
            default:
                return null;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the list but keeps selectedIndex and selectedTitle, so after a reload the same
     * position stays checked and the same title is not reported again.
     */
    public void setData(OnlineMapData data) {
        this.data = data;
        items.clear();
        items.add("地图搜索");

        for (OnlineMap item : this.data.getFileList()) {
            items.add(item);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_TITLE_ITEM:
                String title = items.get(position) instanceof String ? items.get(position).toString()
                        : ((OnlineMap) items.get(position)).getTitle();

                CheckViewHolder cvh = (CheckViewHolder) holder;
                cvh.checkBox.setText(title);
                cvh.checkBox.setChecked(selectedIndex == position);
                cvh.checkBox.setTypeface(selectedIndex == position ? Typeface.defaultFromStyle(Typeface.BOLD)
                        : Typeface.defaultFromStyle(Typeface.NORMAL));

                break;
            default:
                break;
        }

        // The position stored here is read back in onClick.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            int position = (int) v.getTag();
            Object item = items.get(position);
            // The selection and rebind happen before the listener call, so the highlight moves
            // even when the title is unchanged and no notification follows.
            selectedIndex = position;
            notifyDataSetChanged();
            if (item instanceof String) {
                updateSelection(position, item.toString());
            } else {
                updateSelection(position, ((OnlineMap) item).getTitle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
