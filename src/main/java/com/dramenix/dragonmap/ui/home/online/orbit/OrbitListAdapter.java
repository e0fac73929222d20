/*
 * Shows recorded orbits in a RecyclerView, one row per OrbitItem with creation time, distance,
 * duration, start and end address, average speed and three local images. The whole list is
 * replaced through setItems, which rebinds every row. onCreateViewHolder inflates a row and caches
 * its views in the holder, and onBindViewHolder fills them. Each row stores its position as its
 * view tag, and the holder's click handler reads that tag back to open the detail screen for the
 * matching item.
 */
package com.dramenix.dragonmap.ui.home.online.orbit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import app.support.AppUtils;
import com.dramenix.dragonmap.util.base.DateUtils2;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.orbit.OrbitItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OrbitListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 until setItems is called.
     */
    private List<OrbitItem> items = new ArrayList<>();

    public void setItems(List<OrbitItem> paramList) {
        // The caller's list object is kept rather than copied, and a null list would make
        // getItemCount throw.
        items = paramList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int paramInt) {
        OrbitViewHolder holder = (OrbitViewHolder) paramViewHolder;
        OrbitItem item = items.get(paramInt);
        holder.createTimeView.setText(DateUtils2.formatDate(item.getCreateTime()));

        // Below 1000 metres the distance is cut to whole metres, e.g. 850.7 shows as 850米.
        // Otherwise it is shown in kilometres to one decimal, e.g. 1234 becomes 1.2公里.
        if (item.getDistance() < 1000.0D) {
            holder.distanceView.setText((int) item.getDistance() + "米");
        } else {
            holder.distanceView.setText(String.format("%.1f", item.getDistance() / 1000.0D) + "公里");
        }

        holder.durationView.setText(item.getFormatSecondStr());
        holder.startAddressView.setText(item.getStartAddress());
        holder.endAddressView.setText(item.getEndAddress());
        // onItemClick uses this tag to find the clicked item, so it is rewritten on every bind as
        // rows are recycled.
        holder.itemView.setTag(paramInt);
        // Metres per second times 3600/1000 gives km/h, e.g. 1500 m over 300 s is 5 m/s, shown as
        // 18.0.
        holder.speedView.setText(String.format("%.1f", item.getDistance() / item.getSecond() * 3600 / 1000)); // 平均速度 公式是 ( 行驶距离 ÷ 行驶时间 ) x 3.6

        List<File> files = new ArrayList<>();
        // Indices 0, 1 and 2 pair in order with imageView1, imageView2 and imageView3 in the loop
        // below.
        files.add(item.getImgLocalFile(0));
        files.add(item.getImgLocalFile(1));
        files.add(item.getImgLocalFile(2));

        ImageView[] views = {holder.imageView1, holder.imageView2, holder.imageView3};

        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i);
            ImageView imageView = views[i];
            // Memory and disk caches are both skipped so every bind reads the file again. A
            // rewritten image then shows after the fragment calls notifyDataSetChanged.
            if (f.exists()) {
                Glide.with(App.getInstance())
                        .load(f.getAbsolutePath())
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);
            } else {
                // Clearing cancels any earlier Glide load on this recycled view, so it cannot
                // replace the placeholder set next.
                Glide.with(App.getInstance()).clear(imageView);
                imageView.setImageResource(R.drawable.ic_orbit_image);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt) {
        return new OrbitViewHolder(LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.orbit_recyclerview_item, paramViewGroup, false));
    }

    private class OrbitViewHolder extends RecyclerView.ViewHolder {

        private TextView createTimeView;
        private TextView distanceView;
        private TextView durationView;
        private TextView endAddressView;
        private ImageView imageView1, imageView2, imageView3;
        private TextView startAddressView;
        private TextView speedView;

        public OrbitViewHolder(View paramView) {
            super(paramView);
            this.createTimeView = paramView.findViewById(R.id.tv_create_time);
            this.distanceView = paramView.findViewById(R.id.tv_distance);
            this.durationView = paramView.findViewById(R.id.tv_duration);
            this.startAddressView = paramView.findViewById(R.id.tv_start_address);
            this.speedView = paramView.findViewById(R.id.tv_speed);
            this.endAddressView = paramView.findViewById(R.id.tv_end_address);
            this.imageView1 = paramView.findViewById(R.id.iv_1);
            this.imageView2 = paramView.findViewById(R.id.iv_2);
            this.imageView3 = paramView.findViewById(R.id.iv_3);
            paramView.setOnClickListener(v -> onItemClick(v));
        }

        private void onItemClick(View view) {
            // The position tag set in onBindViewHolder indexes the adapter's current items to
            // choose the orbit to open.
            CommonActivity.openOrbitDetail(AppUtils.getActivityFromView(view), items.get((int) view.getTag()));
        }
    }

}
