/*
 * Shows map items as a single-choice list of check boxes and reports the chosen item to a
 * listener. Each bound check box stores its position as a tag. A click reads that tag into
 * selectedPosition, rebinds all rows so only that row is checked, and then calls the listener.
 * selectedPosition starts at 0, so the first row appears checked before any click.
 */
package com.dramenix.dragonmap.ui.discover.map;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.map.MapItem;

import java.util.List;

public class MaItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private List<MapItem> items;
    private OnItemClickListener listener;
    private int selectedPosition;

    public MaItemAdapter(List<MapItem> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public int getItemCount() {
        return this.items.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CheckBoxViewHolder holder = (CheckBoxViewHolder) viewHolder;
        holder.checkBox.setText(items.get(position).getTitle());
        // The tag holds the position at bind time, and onClick relies on it to find the item.
        holder.checkBox.setTag(position);
        holder.checkBox.setOnClickListener(this);
        // Rebinding resets the checked state, so a recycled view never keeps an old selection.
        holder.checkBox.setChecked(selectedPosition == position);
    }

    @Override
    public void onClick(View v) {
        selectedPosition = (int) v.getTag();
        // Rebinds every row so that the previously checked box is cleared before the listener
        // runs.
        notifyDataSetChanged();
        listener.onItemClick(items.get(selectedPosition));
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new CheckBoxViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(2131493036, viewGroup, false));
    }

    public interface OnItemClickListener {
        void onItemClick(MapItem item);
    }

    private class CheckBoxViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;

        public CheckBoxViewHolder(View view) {
            super(view);
            // The inflated layout must have a CheckBox with id title; a view of any other type
            // throws ClassCastException here.
            this.checkBox = view.findViewById(R.id.title);
        }
    }
}
