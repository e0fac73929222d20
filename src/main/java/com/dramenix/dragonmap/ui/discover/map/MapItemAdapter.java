/*
 * Lists the files of one online map as selectable cards, with one native ad item at the end. The
 * constructor fills a mixed list: the map's child files if it has any, otherwise the map itself
 * unless it is a directory, then the Integer 9980 as the ad marker. The view type follows from
 * each element's class. A click records the selected position, redraws every row to move the
 * highlight, and reports the map to the listener.
 */
package com.dramenix.dragonmap.ui.discover.map;

import ads.AdManager;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.online.OnlineMap;

import java.util.ArrayList;
import java.util.List;

public class MapItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Raw list holding OnlineMap entries plus one Integer ad marker.
     */
    private List items = new ArrayList<>();
    private MapSelectListener listener;
    /**
     * Starts at 0, so the first row is highlighted before any click.
     */
    private int selectedPosition;

    public MapItemAdapter(OnlineMap map, MapSelectListener listener) {
        // Example: a non-directory map with no children gives [map, 9980]; a directory with no
        // children gives only [9980].
        if (map.getFileList() == null || map.getFileList().size() == 0) {
            if (!map.isDir()) {
                items.add(map);
            }
        } else {
            items.addAll(map.getFileList());
        }
        // trailing native ad item
        items.add(9980);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Map rows get 9981; anything else, that is the ad marker, gets 9980.
        if (items.get(position) instanceof OnlineMap) {
            return 9981;
        }
        return 9980;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 9980) {
            NativeAdViewHolder viewHolder = (NativeAdViewHolder) holder;
            // The ad loads only into an empty container, so the rebinds caused by
            // notifyDataSetChanged keep the ad already shown; the "commonNative" slot is cleared
            // before it is loaded again.
            if (viewHolder.adContainer.getChildCount() == 0) {
                AdManager.clearAd("commonNative");
                AdManager.showNativeAd(viewHolder.adContainer, "commonNative");
            }
        } else if (type == 9981) {
            MapItemViewHolder viewHolder = (MapItemViewHolder) holder;
            OnlineMap map = (OnlineMap) items.get(position);
            viewHolder.title.setText(map.getTitle());
            // The selected row has white text on blue, others dark grey on white.
            viewHolder.title.setTextColor(selectedPosition == position ? 0xFFFFFFFF : 0xFF333333);
            viewHolder.title.setBackgroundColor(selectedPosition == position ? 0xFF5672FF : Color.WHITE);
            if (map.getTagType() == 1) {
                viewHolder.tagIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tagIcon.setVisibility(View.GONE);
            }
            // The position is stored on each bind because holders are reused; onClick reads it
            // back.
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(this);
            // Directories show a folder drawable instead of a thumbnail; a failed load shows the
            // failure drawable.
            if (map.isDir()) {
                ((RequestBuilder) Glide.with(App.getInstance()).load(R.drawable.ic_map_dir).error(R.drawable.ic_gallery_failure)).into(viewHolder.thumbnail);
            } else {
                ((RequestBuilder) Glide.with(App.getInstance()).load(map.getThumbnail()).error(R.drawable.ic_gallery_failure)).into(viewHolder.thumbnail);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only map rows get this listener, so the tag is always a map position; listener must be
        // non-null.
        selectedPosition = (int) view.getTag();
        notifyDataSetChanged();
        listener.onMapSelected((OnlineMap) items.get(selectedPosition));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        View itemView;
        RecyclerView.ViewHolder viewHolder = null;
        if (type == 9980) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.card_item_keep_ad, viewGroup, false);
            viewHolder = new NativeAdViewHolder(itemView);
        } else if (type == 9981) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.card_item_map2, null, false);
            viewHolder = new MapItemViewHolder(itemView);
        }
        return viewHolder;
    }

    public interface MapSelectListener {

        void onMapSelected(OnlineMap map);
    }

    private class MapItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView thumbnail;
        public ImageView tagIcon;

        public MapItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            tagIcon = itemView.findViewById(R.id.tagIcon);
        }
    }

    private class NativeAdViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup adContainer;

        public NativeAdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.adContainer);
        }
    }
}
