/*
 * Shows a fixed menu of ten nearby-search categories, each row pairing an icon resource with a
 * label resource. Rows are built from the list filled in the constructor, and every row shares one
 * click listener supplied by the caller. Each row's view carries its displayed label text as its
 * tag, so that listener tells rows apart by reading the tag rather than a position.
 */
package com.dramenix.dragonmap.ui.online.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.R;

import java.util.ArrayList;
import java.util.List;

public class SearchNearbyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // each item: {icon drawable id, label string id}
    private List<int[]> categoryItems;
    private View.OnClickListener itemClickListener;

    public SearchNearbyAdapter(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;

        categoryItems = new ArrayList<>();

        categoryItems.add(new int[]{2131231017, 2131820864});
        categoryItems.add(new int[]{2131231000, 2131820856});
        categoryItems.add(new int[]{2131231018, 2131820865});
        categoryItems.add(new int[]{2131231016, 2131820863});
        categoryItems.add(new int[]{2131231003, 2131820858});
        categoryItems.add(new int[]{2131231015, 2131820862});
        categoryItems.add(new int[]{2131231001, 2131820857});
        categoryItems.add(new int[]{2131231009, 2131820860});
        categoryItems.add(new int[]{2131231005, 2131820859});
        categoryItems.add(new int[]{2131231010, 2131820861});
    }

    @Override
    public int getItemCount() {
        return categoryItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder below only ever creates NearbyViewHolder.
        NearbyViewHolder viewHolder = (NearbyViewHolder) holder;

        // The int overload of setText resolves the label as a string resource.
        viewHolder.labelView.setText(categoryItems.get(position)[1]);
        viewHolder.iconView.setImageResource(categoryItems.get(position)[0]);
        // Runs after the label is set, so the tag is the resolved text shown on screen, not the
        // resource id.
        viewHolder.itemView.setTag(viewHolder.labelView.getText());
        // One listener instance serves every row; the tag set just above is how it learns which
        // category was tapped.
        viewHolder.itemView.setOnClickListener(itemClickListener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the layout's params apply while leaving
        // attachment to RecyclerView.
        return new NearbyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(2131492986, parent, false));
    }


    private class NearbyViewHolder extends RecyclerView.ViewHolder{

        private ImageView iconView;
        private TextView labelView;

        public NearbyViewHolder(View view) {
            super(view);

            iconView = view.findViewById(R.id.iv_icon);
            labelView = view.findViewById(R.id.tv_title);
        }
    }
}
