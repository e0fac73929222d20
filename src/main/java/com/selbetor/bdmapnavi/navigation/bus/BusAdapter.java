/*
 * Binds transit route plans to cards in a RecyclerView. Each card shows total time, distance, the
 * lines ridden as tags in a BusTagFlowLayout, the total stops passed and the first boarding stop.
 * setRouteLines replaces the list without notifying, so the caller must call notifyDataSetChanged
 * afterwards. The adapter is also every card's click listener: a click reads the card position
 * from the view tag and opens BusDetailsActivity for that route.
 */
package com.selbetor.bdmapnavi.navigation.bus;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.dramenix.dragonmap.R;
import app.support.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class BusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Starts empty so getItemCount is 0 before routes arrive; setRouteLines keeps the caller's
     * list object itself, so changes to it show at the next notify.
     */
    private List<TransitRouteLine> routeLines = new ArrayList<>();

    public void setRouteLines(List<TransitRouteLine> routeLines) {
        this.routeLines = routeLines;
    }

    @Override
    public int getItemCount() {
        return routeLines.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TransitRouteLine routeLine = routeLines.get(position);
        // The cast holds because onCreateViewHolder only creates RouteViewHolder.
        RouteViewHolder routeViewHolder = (RouteViewHolder) holder;

        int duration = routeLine.getDuration();
        // Duration is in seconds. 1500 gives hour 0 and "25分钟"; 3900 gives hour 1 and (3900 %
        // 3600) / 60 = 5, shown as "1小时5分". Leftover seconds are dropped.
        int hour = duration / 3600;
        if (hour == 0) {
            routeViewHolder.durationView.setText(duration / 60 + "分钟");
        } else {
            routeViewHolder.durationView.setText(hour + "小时" + (duration % 3600) / 60 + "分");
        }

        int distance = routeLine.getDistance();
        // Below 1000 m the metre count is shown as is (850 gives "850米"); otherwise it is shown in
        // kilometres with one decimal, e.g. 2345 gives "2.3公里".
        if ((distance / 1000) == 0) {
            routeViewHolder.distanceView.setText(distance + "米");
        } else {
            routeViewHolder.distanceView.setText(String.format("%.1f", distance / 1000f) + "公里");
        }

        // The position is stored on the item view so the one shared listener can tell which route
        // was tapped. It is rewritten on each bind because views are recycled.
        routeViewHolder.itemView.setTag(position);
        routeViewHolder.itemView.setOnClickListener(this);

        // 设置tag
        List<BusTagData> tagDataList = new ArrayList<>();
        List<TransitRouteLine.TransitStep> allStep = routeLine.getAllStep();
        for (TransitRouteLine.TransitStep transitStep : allStep) {
            BusTagData tagData = new BusTagData();
            tagData.setStepType(transitStep.getStepType().ordinal());
            VehicleInfo vehicleInfo = transitStep.getVehicleInfo();
            // Steps without vehicle info get no tag, so the tags list only the ridden lines in
            // step order.
            if (vehicleInfo != null) {
                tagData.setTitle(vehicleInfo.getTitle());
                tagDataList.add(tagData);
            }
        }
        routeViewHolder.tagLayout.setTagAdapter(new BusStepTagAdapter(routeViewHolder.itemView.getContext(), tagDataList));

        // 设置几站和首站
        int stationPassNum = 0;
        String entranceTitle = "";
        // Stops are summed over every vehicle step. The boarding stop comes from the first vehicle
        // step whose entrance yields a non-empty title; later steps are tried while the title is
        // still empty.
        for (int i = 0; i < allStep.size(); i++) {
            if (allStep.get(i).getVehicleInfo() != null) {
                stationPassNum += allStep.get(i).getVehicleInfo().getPassStationNum();
                if (TextUtils.isEmpty(entranceTitle)) {
                    RouteNode entrance = allStep.get(i).getEntrance();
                    if (entrance != null) {
                        entranceTitle = entrance.getTitle();
                    }
                }
            }
        }
        routeViewHolder.stationCountView.setText(stationPassNum + "站");
        // Visibility is set either way because a recycled card may still show the boarding row
        // from another route.
        if (!TextUtils.isEmpty(entranceTitle)) {
            routeViewHolder.entranceContainer.setVisibility(View.VISIBLE);
            routeViewHolder.entranceView.setText(entranceTitle + "上车");
        } else {
            routeViewHolder.entranceContainer.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RouteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.i, parent, false));
    }

    @Override
    public void onClick(View v) {
        // Reads the position written in onBindViewHolder; the view is resolved to its activity to
        // start the details screen.
        int position = (int) v.getTag();
        TransitRouteLine routeLine = routeLines.get(position);
        BusDetailsActivity.launch(AppUtils.getActivityFromView(v), routeLine);
    }

    private class RouteViewHolder extends RecyclerView.ViewHolder {
        private TextView durationView;
        private TextView distanceView;
        private BusTagFlowLayout tagLayout;
        private TextView stationCountView;
        private TextView entranceView;
        private View entranceContainer;
        public RouteViewHolder(@NonNull View itemView) {
            super(itemView);
            durationView = itemView.findViewById(R.id.Y);
            distanceView = itemView.findViewById(R.id.X);
            tagLayout = itemView.findViewById(R.id.P);
            stationCountView = itemView.findViewById(R.id.s);
            entranceView = itemView.findViewById(R.id.t);
            entranceContainer = itemView.findViewById(R.id.m);
        }
    }
}
