/*
 * Renders the steps of one transit route as a vertical timeline, one row per step, with an icon,
 * the instruction text and a connecting line. The list comes from `BusDetailsFragment`, which adds
 * an empty step at each end. This adapter treats index 0 as the start ("我的位置") and the last index
 * as the end ("终点"), and hides the connecting line only on the last row.
 */
package com.dramenix.dragonmap.ui.online.navigation.bus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.search.route.TransitRouteLine;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.model.tool.ToolItem;
import com.dramenix.dragonmap.util.DimensionUtils;

import java.util.List;

public class BusDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private List<TransitRouteLine.TransitStep> steps;

    /**
     * The list is used by reference. Its first and last entries are always rendered as the start
     * and end rows, whatever they contain.
     */
    public BusDetailsAdapter(List<TransitRouteLine.TransitStep> steps) {
        this.steps = steps;
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StepViewHolder stepViewHolder = (StepViewHolder) holder;
        TransitRouteLine.TransitStep step = steps.get(position);

        // The start row gets the location icon and a fixed title. If the step's type turns out to
        // be set, both may still be replaced further down.
        if (position == 0) {
            stepViewHolder.iconView.setImageResource(R.drawable.ic_location);
            stepViewHolder.titleView.setText("我的位置");
            stepViewHolder.lineView.setVisibility(View.VISIBLE);
        }

        // The last row has nothing below it, so its line is hidden. Every other row sets the line
        // visible again, because a recycled holder may have been the end row before.
        if (position == steps.size() - 1) {
            stepViewHolder.iconView.setImageResource(R.drawable.ic_location_end);
            stepViewHolder.titleView.setText("终点");
            stepViewHolder.lineView.setVisibility(View.GONE);
        } else {
            stepViewHolder.lineView.setVisibility(View.VISIBLE);
        }

        TransitRouteLine.TransitStep.TransitRouteStepType stepType = step.getStepType();

        // When the step has no type, the icon and title chosen above are kept as they are.
        if (stepType == null) {
            return;
        }

        // Walking, bus and subway legs each get their own icon.
        switch (stepType) {
            case WAKLING:
                stepViewHolder.iconView.setImageResource(R.drawable.ic_walking_record);
                break;
            case BUSLINE:
                stepViewHolder.iconView.setImageResource(R.drawable.ic_bus_record);
                break;
            case SUBWAY:
                stepViewHolder.iconView.setImageResource(R.drawable.ic_sub_record);
                break;
        }

        // ASCII commas in the instruction are replaced with full-width commas to match the
        // surrounding Chinese text.
        stepViewHolder.titleView.setText(step.getInstructions().replaceAll(",", "，"));
    }

    @Override
    public void onClick(View v) {

        ToolItem toolItem = (ToolItem) v.getTag();
        if (toolItem.getType() == 1) {
            FullScreenActivity.start(DimensionUtils.findActivity(v));
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bus_transit_step, parent, false);
        return new StepViewHolder(view);
    }

    private class StepViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView titleView;
        private View lineView;

        public StepViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.img_step_icon);
            titleView = itemView.findViewById(R.id.txt_step_title);
            lineView = itemView.findViewById(R.id.v_step_line);
        }
    }
}
