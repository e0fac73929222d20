package com.selbetor.bdmapnavi.navigation.bus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.search.route.TransitRouteLine;
import com.dramenix.dragonmap.R;

import java.util.List;

/**
 * The line tags of a transit route card: one tag per vehicle step, subway lines marked apart
 * from bus lines.
 */
public class BusStepTagAdapter extends TagAdapter<BusTagData> {
    private final Context context;

    public BusStepTagAdapter(Context context, List<BusTagData> data) {
        super(data);
        this.context = context;
    }

    @Override
    public View getView(FlowLayout parent, int position, BusTagData data) {
        TextView tag = (TextView) LayoutInflater.from(context).inflate(R.layout.item_bus_step_tag, parent, false);
        tag.setText(data.getTitle());
        tag.setBackgroundResource(data.getStepType() == TransitRouteLine.TransitStep.TransitRouteStepType.SUBWAY.ordinal()
                ? R.drawable.bg_bus_tag_subway : R.drawable.bg_bus_tag_bus);
        return tag;
    }
}
