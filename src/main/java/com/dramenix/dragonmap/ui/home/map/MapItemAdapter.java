/*
 * Lists the maps under one OnlineMap in a RecyclerView, followed by one ad slot. The constructor
 * fills a mixed list with the map's children, or with the map itself when it is a file with no
 * children, and then appends an Integer marker for the ad. getItemViewType tells rows apart by
 * element type. Tapping a map row stores its position as selected, rebinds every row to move the
 * highlight, and passes that map to OnMapSelectedListener.
 */
package com.dramenix.dragonmap.ui.home.map;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.R;

import com.bumptech.glide.Glide;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.ads.helper.AdHelper;
import com.dramenix.dragonmap.model.online.OnlineMap;

import java.util.ArrayList;
import java.util.List;

public class MapItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final int VIEW_TYPE_MAP = 9981;
    private static final int VIEW_TYPE_AD = 9980;

    /**
     * Raw list holding OnlineMap entries plus a single Integer marker that the constructor always
     * appends last.
     */
    private List items = new ArrayList<>();
    private OnMapSelectedListener listener;
    /**
     * Defaults to 0, so the first row is highlighted before any tap.
     */
    private int selectedPosition;

    public MapItemAdapter(OnlineMap onlineMap, OnMapSelectedListener listener) {
        // A directory with no children adds no map rows and leaves only the ad slot.
        if (onlineMap.getFileList() != null && onlineMap.getFileList().size() != 0) {
            items.addAll(onlineMap.getFileList());
        } else if (!onlineMap.isDir()) {
            items.add(onlineMap);
        }
        items.add(VIEW_TYPE_AD);
        this.listener = listener;
    }

    private class MapViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText = itemView.findViewById(R.id.title);
        public ImageView thumbnailImage = itemView.findViewById(com.minovex.bi.R.id.image);
        public ImageView tagIcon = itemView.findViewById(com.dramenix.dragonmap.R.id.iv_tag);

        public MapViewHolder(View v) {
            super(v);
        }
    }

    private class AdContainerViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup container;

        public AdContainerViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(com.dramenix.dragonmap.R.id.ad_container);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not an OnlineMap, which here is only the Integer marker, is shown as an
        // ad row.
        return items.get(position) instanceof OnlineMap ? VIEW_TYPE_MAP : VIEW_TYPE_AD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_MAP:
                MapViewHolder viewHolder = (MapViewHolder) holder;
                OnlineMap onlineMap = (OnlineMap) items.get(position);
                viewHolder.titleText.setText(onlineMap.getTitle());
                // The selected row gets white text on a blue background; every other row gets dark
                // grey text on white.
                viewHolder.titleText.setTextColor(selectedPosition == position ? 0xffffffff : 0xff333333);
                viewHolder.titleText.setBackgroundColor(selectedPosition == position ? 0xff5672ff : 0xffffffff);
                viewHolder.tagIcon.setVisibility(onlineMap.getTagType() == 1 ? View.VISIBLE : View.GONE);
                // The position stored here is read back in onClick to find the tapped map.
                viewHolder.itemView.setTag(position);
                viewHolder.itemView.setOnClickListener(this);

                // Directories show a fixed drawable and files show their own thumbnail; both use
                // the same placeholder while loading.
                if (onlineMap.isDir()) {
                    Glide.with(App.getInstance()).load(2131230972)
                            .Q(2131230941).into(viewHolder.thumbnailImage);
                } else {
                    Glide.with(App.getInstance()).load(onlineMap.getThumbnail())
                            .Q(2131230941).into(viewHolder.thumbnailImage);
                }

                break;
            case VIEW_TYPE_AD:
                AdContainerViewHolder containerViewHolder = (AdContainerViewHolder) holder;
                // The ad is loaded only into an empty container, so a recycled holder that already
                // shows an ad keeps it rather than loading a new one on every bind.
                if (containerViewHolder.container.getChildCount() == 0) {
                    AdHelper.loadNativeAd(containerViewHolder.container, "commonNative");
                }
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // notifyDataSetChanged rebinds every row, which clears the old highlight and draws the new
        // one before the listener is told.
        selectedPosition = (int) view.getTag();
        notifyDataSetChanged();
        listener.onMapSelected((OnlineMap) items.get(selectedPosition));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_MAP:
                View simpleView = LayoutInflater.from(viewGroup.getContext()).inflate(2131492991, viewGroup, false);
                return new MapViewHolder(simpleView);
            case VIEW_TYPE_AD:
                View adView = LayoutInflater.from(viewGroup.getContext()).inflate(2131492999, viewGroup, false);
                return new AdContainerViewHolder(adView);
            default:
                return null;
        }
    }

    public interface OnMapSelectedListener {
        void onMapSelected(OnlineMap onlineMap);
    }
}
