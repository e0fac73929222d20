/*
 * Lists the steps of one transit route as a vertical timeline, each row with an icon, an
 * instruction and a connector line to the next row. The first and last items are drawn as the
 * start and end rows. The given list is therefore expected to carry a placeholder at each end, as
 * BusDetailsActivity builds it.
 */
package com.selbetor.bdmapnavi.navigation.bus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.search.route.TransitRouteLine;
import com.dramenix.dragonmap.R;

import java.util.List;

public class BusDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<TransitRouteLine.TransitStep> steps;
    public BusDetailsAdapter(List<TransitRouteLine.TransitStep> steps) {
        this.steps = steps;
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StepViewHolder stepViewHolder = (StepViewHolder) holder;
        TransitRouteLine.TransitStep routeStep = steps.get(position);

        // Position 0 is the start row. Its label survives only while its step has no type, which
        // is what the placeholder relies on.
        if (position == 0) {
            stepViewHolder.iconView.setImageResource(R.drawable.j);
            stepViewHolder.instructionView.setText("我的位置");
            stepViewHolder.lineView.setVisibility(View.VISIBLE);
        }
        // The last row hides the connector because nothing follows it. Every other row turns it
        // back on, since a recycled view may come from the last row.
        if (position == steps.size() - 1) {
            stepViewHolder.iconView.setImageResource(R.drawable.i);
            stepViewHolder.instructionView.setText("终点");
            stepViewHolder.lineView.setVisibility(View.GONE);
        } else {
            stepViewHolder.lineView.setVisibility(View.VISIBLE);
        }

        TransitRouteLine.TransitStep.TransitRouteStepType stepType = routeStep.getStepType();
        // Typed steps get an icon by type and their instructions with ASCII commas turned into
        // full-width ones. A step with no type keeps the start or end icon and label set above.
        if (stepType != null) {
            switch (stepType) {
                case BUSLINE:
                    stepViewHolder.iconView.setImageResource(R.drawable.f);
                    break;
                case SUBWAY:
                    stepViewHolder.iconView.setImageResource(R.drawable.g);
                    break;
                case WAKLING:
                    stepViewHolder.iconView.setImageResource(R.drawable.h);
                    break;
            }
            stepViewHolder.instructionView.setText(routeStep.getInstructions().replaceAll(",", "，"));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StepViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.k, parent, false));
    }

    private class StepViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView instructionView;
        private View lineView;

        public StepViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.K);
            instructionView = itemView.findViewById(R.id.L);
            lineView = itemView.findViewById(R.id.j);
        }
    }
}
