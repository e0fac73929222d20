/*
 * Turns a list of transit route plans into clickable cards. Each card shows the total time, the
 * distance, one tag per vehicle leg, the number of stations passed and the first boarding stop.
 * `setRouteLines` swaps the backing list without refreshing, so the caller has to call
 * `notifyDataSetChanged` afterwards, as `BusNavFragment` does. Each item view stores its bound
 * position as a tag, which lets the single shared `onClick` find the route and open the detail
 * screen through `CommonActivity.startBusDetails`.
 */
package com.dramenix.dragonmap.ui.online.navigation.bus;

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
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.util.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

public class BusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * 公交列表
     */
    private List<TransitRouteLine> routeLines = new ArrayList<>();

    /**
     * Keeps the given list by reference and does not notify observers; until this is called the
     * adapter shows an empty list.
     */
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

        RouteViewHolder routeViewHolder = (RouteViewHolder) holder;
        int duration = routeLine.getDuration();

        // Duration is handled as seconds. For example, 4500 gives 1 hour plus (4500 % 3600) / 60 =
        // 15, shown as "1小时15分". 2999 gives 0 hours and is shown as "49分钟". Anything under 60
        // shows "0分钟".
        int duration_hour = duration / 3600;
        if (duration_hour == 0) {
            routeViewHolder.durationView.setText(duration / 60 + "分钟");
        } else {
            routeViewHolder.durationView.setText(duration_hour + "小时" + (duration % 3600) / 60 + "分");
        }

        int distance = routeLine.getDistance();
        int km = distance / 1000;
        // Under 1000 the distance is shown as whole meters, e.g. "850米". From 1000 up it is shown
        // in kilometers with one decimal, e.g. 2400 becomes "2.4公里".
        if (km == 0) {
            routeViewHolder.distanceView.setText(distance + "米");
        } else {
            routeViewHolder.distanceView.setText(String.format("%.1f", (float) distance / 1000) + "公里");
        }

        // Set on every bind because recycled holders move between positions, and `onClick` reads
        // this tag to choose the route.
        routeViewHolder.itemView.setTag(position);
        routeViewHolder.itemView.setOnClickListener(this);

        // Only steps that carry vehicle info become tags, so walking legs get no tag. The step
        // type is stored as its enum ordinal.
        List<TransitStepItem> list = new ArrayList<>();
        List<TransitRouteLine.TransitStep> allStep = routeLine.getAllStep();
        for (TransitRouteLine.TransitStep step : allStep) {
            TransitStepItem stepItem = new TransitStepItem();
            stepItem.setStepType(step.getStepType().ordinal());
            VehicleInfo vehicleInfo = step.getVehicleInfo();
            if (vehicleInfo != null) {
                stepItem.setTitle(vehicleInfo.getTitle());
                list.add(stepItem);
            }
        }

        // A fresh tag adapter is made on each bind. `setAdapter` on the flow layout rebuilds every
        // tag view and clears earlier selections.
        StepTagAdapter stepTagAdapter = new StepTagAdapter(routeViewHolder.itemView.getContext(), list);
        routeViewHolder.tagLayout.setAdapter(stepTagAdapter);


        // This second pass adds up the stations passed over all vehicle legs, e.g. a bus with 5
        // and a subway with 3 gives "8站". It also takes the entrance of the first vehicle leg
        // whose entrance title is not empty. If an earlier entrance title is empty, the search
        // continues with later legs.
        String entranceTitle = "";
        int passStationNum = 0;
        for (int stepIndex = 0; stepIndex < allStep.size(); stepIndex++) {
            TransitRouteLine.TransitStep step = allStep.get(stepIndex);
            VehicleInfo vehicleInfo = step.getVehicleInfo();
            if (vehicleInfo != null) {
                passStationNum += allStep.get(stepIndex).getVehicleInfo().getPassStationNum();
                if (TextUtils.isEmpty(entranceTitle)) {
                    RouteNode entrance = allStep.get(stepIndex).getEntrance();
                    if (entrance != null) {
                        entranceTitle = entrance.getTitle();
                    }
                }
            }
        }

        routeViewHolder.stationCountView.setText(passStationNum + "站");
        // The row is hidden explicitly when no entrance is found, so a recycled card does not keep
        // the previous route's boarding stop.
        if (!TextUtils.isEmpty(entranceTitle)) {
            routeViewHolder.entranceContainer.setVisibility(View.VISIBLE);
            routeViewHolder.entranceView.setText(entranceTitle + "上车");
        } else {
            routeViewHolder.entranceContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // This is the position from the last bind of this view, set in `onBindViewHolder`.
        int position = (int) view.getTag();
        TransitRouteLine routeLine = routeLines.get(position);
        CommonActivity.startBusDetails(DimensionUtils.findActivity(view), routeLine);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transit_route, parent, false);
        return new RouteViewHolder(view);
    }

    /**
     * Caches the child views of `item_transit_route` once per holder, so binding avoids repeated
     * lookups.
     */
    private class RouteViewHolder extends RecyclerView.ViewHolder {

        private TextView durationView;
        private TextView distanceView;
        private BusTagFlowLayout tagLayout;
        private TextView stationCountView;
        private TextView entranceView;
        private View entranceContainer;

        public RouteViewHolder(View itemView) {
            super(itemView);
            durationView = itemView.findViewById(R.id.txt_route_duration);
            distanceView = itemView.findViewById(R.id.txt_route_distance);
            tagLayout = itemView.findViewById(R.id.tag_bus_route);
            stationCountView = itemView.findViewById(R.id.txt_route_station_count);
            entranceView = itemView.findViewById(R.id.txt_route_entrance);
            entranceContainer = itemView.findViewById(R.id.layout_route_entrance);
        }
    }


}
