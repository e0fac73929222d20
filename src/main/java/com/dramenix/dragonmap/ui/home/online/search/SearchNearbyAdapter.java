package com.dramenix.dragonmap.ui.home.online.search;

import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The nearby categories (model.search.NearbyItem's order). Each row's tag is its category's name,
 * which the listener given puts in the search box.
 */
class SearchNearbyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String[] NAMES = {"银行", "ATM", "医院", "药房", "超市", "网吧", "厕所", "公园", "地铁", "酒店"};
    private final View.OnClickListener clickListener;

    SearchNearbyAdapter(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView label = new TextView(parent.getContext());
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, 24, 0, 24);
        return new RecyclerView.ViewHolder(label) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag(NAMES[position]);
        ((TextView) holder.itemView).setText(NAMES[position]);
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return NAMES.length;
    }
}
