/*
 * Binds saved map markers to selectable list rows, newest first, and keeps the user's selection as
 * a set of row positions. setMarkers must run before any row is bound, because it creates the date
 * formatter. It also clears the selection, since the stored positions refer to the previous list.
 * Clicking a row toggles its position and redraws every row, and getSelectedMarkers maps the
 * positions back to markers for the fragment's actions.
 */
package com.dramenix.dragonmap.ui.home.collcet;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.online.MapMarker;

import app.core.LocationHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 收藏点列表
 */
public class MapMarkerAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private static final String CATEGORY_ALL = "全部";

    private List<MapMarker> markers = new ArrayList<>();
    private SimpleDateFormat dateFormat;
    /**
     * Holds positions rather than markers, so they stay valid only until the next setMarkers call.
     */
    private Set<Integer> selectedPositions = new HashSet<>();
    /**
     * True only on the all page, where each row shows which category its marker belongs to.
     */
    private boolean showCategory;

    public MapMarkerAdapter(String category) {
        this.showCategory = CATEGORY_ALL.equals(category);
    }

    /**
     * The order follows HashSet iteration, which need not match list order.
     */
    public List<MapMarker> getSelectedMarkers() {
        List<MapMarker> datas = new ArrayList<>();
        for (Integer index : selectedPositions) {
            datas.add(this.markers.get(index));
        }
        return datas;
    }

    public void setMarkers(List<MapMarker> markers) {
        this.markers = markers;
        selectedPositions.clear();
        try {
            // Sorts the given list in place, newest first: times 100 and 200 come out as 200, then
            // 100. If sorting throws, the trace is printed and the list is used as it stands.
            Collections.sort(markers, (o1, o2) -> Long.compare(o2.getTime(), o1.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    @Override
    public int getItemCount() {
        return this.markers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MarkerViewHolder markerHolder = (MarkerViewHolder) holder;
        MapMarker marker = markers.get(position);

        markerHolder.titleView.setText(marker.getTitle());

        boolean empty = TextUtils.isEmpty(marker.getDesc());
        String descText = empty ? "暂无描述" : marker.getDesc();
        markerHolder.descView.setText(descText);
        String descColor = empty ? "#FFAAAAAA" : "#FF555555";
        markerHolder.descView.setTextColor(Color.parseColor(descColor));

        // getTime is formatted as epoch milliseconds, using the pattern created in setMarkers.
        markerHolder.timeView.setText(this.dateFormat.format(marker.getTime()));

        if (showCategory) {
            // A marker whose category is the all pseudo-category gets the uncategorized label and
            // a different badge background.
            String categoryName = CATEGORY_ALL.equals(marker.getCategory()) ? "未分类" : marker.getCategory();
            markerHolder.categoryView.setText(categoryName);
            int resId = CATEGORY_ALL.equals(marker.getCategory()) ? 2131231162 : 2131231163;
            markerHolder.categoryView.setBackgroundResource(resId);
        } else {
            markerHolder.categoryView.setVisibility(View.GONE);
        }

        markerHolder.selectionView.setBackgroundResource(selectedPositions.contains(position) ? 2131230818 : 2131230819);

        // The position tag tells the shared onClick which row was tapped.
        markerHolder.itemView.setTag(position);
        markerHolder.itemView.setOnClickListener(this);

        Context cxt = holder.itemView.getContext();
        markerHolder.longitudeView.setText(cxt.getString(2131820629, LocationHelper.formatDms(marker.getLongitude())));
        markerHolder.latitudeView.setText(cxt.getString(2131820631, LocationHelper.formatDms(marker.getLatitude())));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(2131493034, parent, false);
        return new MarkerViewHolder(view);
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position);
        } else {
            selectedPositions.add(position);
        }
        // Every row is rebound so that its selection background matches the set.
        notifyDataSetChanged();
    }

    /**
     * Holds a row's views, looked up once when the row is inflated.
     */
    private class MarkerViewHolder extends RecyclerView.ViewHolder {

        private TextView categoryView;
        private TextView titleView;
        private TextView descView;
        private TextView timeView;
        private TextView longitudeView;
        private TextView latitudeView;
        private ViewGroup selectionView;

        public MarkerViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.title);
            this.categoryView = itemView.findViewById(R.id.category);
            this.timeView = itemView.findViewById(R.id.time);
            this.longitudeView = itemView.findViewById(R.id.longitude);
            this.latitudeView = itemView.findViewById(R.id.latitude);
            this.selectionView = itemView.findViewById(R.id.selection);
            this.descView = itemView.findViewById(R.id.desc);
        }
    }

}
