/*
 * Shows a fixed list of tools as RecyclerView rows and acts on taps; the list currently holds one
 * compass entry of type 1. The constructor fills the list, and onBindViewHolder writes each row's
 * title and stores its ToolItem as the row view's tag. The adapter is the click listener for every
 * row, so onClick reads the item back from the tag and opens the matching screen.
 */
package com.dramenix.dragonmap.ui.discover.tool;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.R;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.model.tool.ToolItem;
import com.dramenix.dragonmap.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ToolAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Filled only in the constructor, so the item count stays fixed after construction.
     */
    private List<ToolItem> items = new ArrayList<>();


    public ToolAdapter() {
        // 添加指南针工具
        items.add(new ToolItem(1, "指南针"));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ToolAdapter.ToolViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.dramenix.dragonmap.R.layout.item_tool, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ToolViewHolder viewholder = (ToolViewHolder) holder;

        ToolItem item = items.get(position);
        viewholder.title.setText(item.getTitle());

        // The tag carries the item to onClick, because the one shared listener has no other way to
        // tell rows apart.
        viewholder.itemView.setTag(item);
        viewholder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        com.bytedance.applog.l.a.onClick(v);
        ToolItem item = (ToolItem) v.getTag();

        // 类型 1：指南针
        if (item.getType() == 1) {
            // Only type 1 opens a screen: FullScreenActivity with fragment_tag set to
            // fragment_compass and params_no_scroll set to true. Any other type does nothing.
            Context context = DensityUtils.getContext(v);
            Intent intent = new Intent(context, FullScreenActivity.class);
            intent.putExtra("fragment_tag", "fragment_compass");
            intent.putExtra("params_no_scroll", true);
            context.startActivity(intent);
        }
    }

    private class ToolViewHolder extends RecyclerView.ViewHolder {

        private TextView title;

        public ToolViewHolder(@NonNull View itemView) {
            super(itemView);

            this.title = itemView.findViewById(R.id.title);
        }
    }
}
