/*
 * Lists bus route options. Each row shows distance and duration on two lines, with a description
 * from RouteFormatter below them. setBusPaths replaces the list and clear empties it, and each is
 * followed by a full refresh. Every bound row carries its BusPath as its tag together with the
 * shared click listener, which is how the activity learns which path was tapped.
 */
package com.dramenix.dragonmap.ui.discover.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.route.BusPath;
import com.dramenix.dragonmap.R;

import tools.RouteFormatter;

import java.util.ArrayList;
import java.util.List;

public class NavigationBusListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private List<BusPath> busPaths = new ArrayList<>();
    private View.OnClickListener itemClickListener;

    public void clear() {
        busPaths.clear();
        notifyDataSetChanged();
    }

    public void setBusPaths(List<BusPath> busPaths) {
        // The list is kept, not copied, so a later clear also empties the list the caller passed
        // in.
        this.busPaths = busPaths;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        BusPath busPath = busPaths.get(position);
        NavigationBusListAdapter.BusPathViewHolder busPathViewHolder = (NavigationBusListAdapter.BusPathViewHolder) viewHolder;
        // Distance and duration are cast to int before formatting, which drops any fraction.
        busPathViewHolder.timeAndDistanceText.setText(
                RouteFormatter.formatDistance((int) busPath.getDistance())
                + "\n"
                + RouteFormatter.formatDuration((int) busPath.getDuration())
        );
        busPathViewHolder.routeDescriptionText.setText(
                RouteFormatter.describe(busPath)
        );
        busPathViewHolder.itemView.setTag(busPath);
        // A row takes the listener that is set when it is bound; a later setOnItemClickListener
        // reaches only rows bound after that call.
        busPathViewHolder.itemView.setOnClickListener(itemClickListener);

    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return busPaths.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_busroute_item, viewGroup, false);
        return new NavigationBusListAdapter.BusPathViewHolder(view);
    }
    
    private class BusPathViewHolder extends RecyclerView.ViewHolder {

        private TextView timeAndDistanceText;
        private TextView routeDescriptionText;

        public BusPathViewHolder(@NonNull View itemView) {
            super(itemView);
            timeAndDistanceText = itemView.findViewById(R.id.time_distance);
            routeDescriptionText = itemView.findViewById(R.id.description);
        }

    }

}
