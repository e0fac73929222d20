/*
 * Supplies the cells of the tool grid from a fixed list of ToolItem entries: types 1 to 6 are
 * tools, and type 7 is a native ad cell added only for non-VIP users. The item type is also the
 * view type, so it picks between the tool layout and an ad layout in onCreateViewHolder and picks
 * the icon in onBindViewHolder. Tool cells carry their ToolItem as the view tag, and the shared
 * onClick reads it back to start the matching screen. The list is not changed after construction,
 * so when the ad cell exists it is the last item.
 */
package com.dramenix.dragonmap.ui.home.tool;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.R;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.core.ad.AdHelper;
import com.dramenix.dragonmap.util.ViewUtils;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.model.tool.ToolItem;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.home.tool.flashlight.FlashlightActivity;
import com.dramenix.dragonmap.ui.home.tool.relative.RelativeActivity;
import com.dramenix.dragonmap.ui.home.tool.ruler.RulerActivity;
import com.dramenix.dragonmap.ui.home.tool.weather.WeatherActivity;

import java.util.ArrayList;
import java.util.List;

public class ToolAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Built once in the constructor. The VIP check happens only there, so a later VIP change does
     * not add or remove the ad cell in an existing adapter.
     */
    private List<ToolItem> items;

    public ToolAdapter() {
        items = new ArrayList<>();
        items.add(new ToolItem(1, "指南针"));
        items.add(new ToolItem(2, "天气预报"));
        items.add(new ToolItem(3, "尺子"));
        items.add(new ToolItem(4, "亲属称呼计算"));
        items.add(new ToolItem(5, "手电筒"));
        items.add(new ToolItem(6, "各省区域"));

        // type 7 is the native ad cell, hidden for VIP users
        if (!UserProxy.getInstance().isVip()) {
            items.add(new ToolItem(7, "广告"));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the raw type lets onCreateViewHolder and ToolFragment's span lookup tell the
        // ad cell (7) apart from tool cells.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 7) {
            // The cast holds because onCreateViewHolder builds an AdViewHolder for type 7 and only
            // for type 7.
            AdViewHolder adHolder = (AdViewHolder) holder;
            // A native ad is requested into the container every time this cell is bound.
            AdHelper.showNative(adHolder.adContainer, "commonNative");
        } else {
            ToolViewHolder viewHolder = (ToolViewHolder) holder;
            ToolItem item = items.get(position);
            viewHolder.titleView.setText(item.getTitle());
            // Each tool type from 1 to 6 gets its own icon drawable.
            switch (type) {
                case 1:
                    viewHolder.iconView.setImageResource(2131231032);
                    break;
                case 3:
                    viewHolder.iconView.setImageResource(2131231033);
                    break;
                case 4:
                    viewHolder.iconView.setImageResource(2131231036);
                    break;
                case 5:
                    viewHolder.iconView.setImageResource(2131231034);
                    break;
                case 6:
                    viewHolder.iconView.setImageResource(2131231035);
                    break;
                case 2:
                    viewHolder.iconView.setImageResource(2131231037);
                    break;
            }
            // The item is stored as the tag so the one shared onClick can find it without a
            // position.
            viewHolder.itemView.setTag(item);
            viewHolder.itemView.setOnClickListener(this);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 7) {
            return new ToolViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131493006, parent, false));
        } else {
            // The ad layout is chosen by the app's lazy-mode flag at the time the holder is
            // created.
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    App.getInstance().isLazyMode() ?
                    2131493008 : 2131493007, parent, false));
        }
    }

    @Override
    public void onClick(View v) {
        // Only tool cells get this listener, so the tag here is always a ToolItem.
        ToolItem item = (ToolItem) v.getTag();
        // The activity is found from the clicked view, so the adapter keeps no context of its own.
        Activity activity = ViewUtils.findActivity(v);
        switch (item.getType()) {
            case 1:
                FullScreenActivity.start(activity);
                break;
            case 3:
                activity.startActivity(new Intent(activity, RulerActivity.class));
                break;
            case 4:
                activity.startActivity(new Intent(activity, RelativeActivity.class));
                break;
            case 5:
                activity.startActivity(new Intent(activity, FlashlightActivity.class));
                break;
            case 2:
                activity.startActivity(new Intent(activity, WeatherActivity.class));
                break;
            case 6:
                CommonActivity.startProvince(activity);
                break;
            case 8:
                CommonActivity.startWithCode(activity, "100000000000");
                break;
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = (ViewGroup) itemView.findViewById(2131296338);
        }
    }

    private class ToolViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView iconView;

        public ToolViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.title);
            iconView = (ImageView) v.findViewById(R.id.icon);
        }
    }
}
