/*
 * Lists map shapes for one category page and keeps a tap-toggled selection by adapter position.
 * setShapes replaces and sorts the list and clears the selection but does not notify the view, so
 * the caller has to refresh it. getSelectedShapes maps the selected positions back to shapes. Rows
 * show each shape's category only on the 全部 page.
 */
package com.dramenix.dragonmap.ui.home.source.tool.shape;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.shape.MapShape;

import com.dramenix.dragonmap.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Saved shapes of one category page, newest first. A tap selects or unselects a row; the page's
 * buttons act on the selected shapes.
 */
public class MapShapeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private static final String CATEGORY_ALL = "全部";

    private List<MapShape> shapes = new ArrayList<>();
    /**
     * Positions, not shapes, so they are only valid for the list they were taken from; setShapes
     * clears them for that reason.
     */
    private final Set<Integer> selectedPositions = new HashSet<>();
    private final boolean showCategory;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public MapShapeAdapter(String category) {
        this.showCategory = CATEGORY_ALL.equals(category);
    }

    public List<MapShape> getSelectedShapes() {
        List<MapShape> selected = new ArrayList<>();
        // Follows the HashSet's iteration order, which need not match the list order.
        for (Integer index : selectedPositions) {
            selected.add(shapes.get(index));
        }
        return selected;
    }

    /**
     * Sorts the given list in place, newest first, and clears the selection.
     */
    public void setShapes(List<MapShape> shapes) {
        this.shapes = shapes;
        selectedPositions.clear();
        try {
            // Compares o2 with o1, so the larger createTime comes first, e.g. times 5 and 9 sort
            // as 9, 5.
            Collections.sort(shapes, (o1, o2) -> Long.compare(o2.getCreateTime(), o1.getCreateTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return shapes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShapeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_map_shape, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShapeViewHolder vh = (ShapeViewHolder) holder;
        MapShape shape = shapes.get(position);
        vh.titleView.setText(shape.getName());
        vh.typeView.setText(shape.getTypeLabel());
        boolean empty = TextUtils.isEmpty(shape.getDescription());
        vh.descView.setText(empty ? "暂无描述" : shape.getDescription());
        // Light grey for the placeholder text, darker grey for a real description.
        vh.descView.setTextColor(Color.parseColor(empty ? "#FFAAAAAA" : "#FF555555"));
        // The long time is boxed, and DateFormat formats a Number as milliseconds since the epoch.
        vh.timeView.setText(dateFormat.format(shape.getCreateTime()));
        if (showCategory) {
            vh.categoryView.setVisibility(View.VISIBLE);
            // A shape whose own category is 全部 is labelled 未分类 here.
            vh.categoryView.setText(CATEGORY_ALL.equals(shape.getCategory()) ? "未分类" : shape.getCategory());
        } else {
            vh.categoryView.setVisibility(View.GONE);
        }
        vh.selectionView.setBackgroundResource(selectedPositions.contains(position) ? R.drawable.bg_item_selected : R.drawable.bg_item_unselected);
        // The tag carries the bound position to onClick, since one listener serves every row.
        vh.itemView.setTag(position);
        vh.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        // remove returns false when the position was not selected, so this one call toggles it
        // either way.
        if (!selectedPositions.remove(position)) {
            selectedPositions.add(position);
        }
        // Rebinds every row so the tapped one picks up its new background.
        notifyDataSetChanged();
    }

    private static class ShapeViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView typeView;
        private final TextView descView;
        private final TextView timeView;
        private final TextView categoryView;
        private final View selectionView;

        ShapeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            typeView = itemView.findViewById(R.id.type);
            descView = itemView.findViewById(R.id.desc);
            timeView = itemView.findViewById(R.id.time);
            categoryView = itemView.findViewById(R.id.category);
            selectionView = itemView.findViewById(R.id.selection);
        }
    }
}
