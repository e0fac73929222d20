/*
 * Binds the channel maps to grid rows that show each channel's name. setItems replaces the list
 * and the click listener together and redraws every row. onBindViewHolder puts the item's map on
 * the row as its tag, so the one shared listener can tell which channel was tapped.
 */
package com.dramenix.dragonmap.ui.discover.tool.tv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.R;

import java.util.ArrayList;
import java.util.HashMap;

public class IPTVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<HashMap<String,Object>> items = new ArrayList<>();
    private View.OnClickListener clickListener;

    /**
     * A null list is ignored, and the previous list and listener stay in place. Otherwise the
     * given list object itself is kept.
     */
    public void setItems(ArrayList<HashMap<String,Object>> items, View.OnClickListener clickListener){
        if (items != null) {
            this.items = items;
            this.clickListener = clickListener;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
        HashMap<String, Object> thisItem = items.get(position);
        // Every item must have a "name" entry, otherwise toString throws here.
        titleViewHolder.titleView.setText(thisItem.get("name").toString());

        //set tag
        titleViewHolder.itemView.setTag (thisItem);
        titleViewHolder.itemView.setOnClickListener (clickListener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_iptv, parent, false));
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder{
        private TextView titleView;
        public TitleViewHolder(View itemView){
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }
    }
}
