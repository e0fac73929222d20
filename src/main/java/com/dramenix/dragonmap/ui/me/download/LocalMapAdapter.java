/*
 * Backs a grid of downloaded maps that may be mixed with ad slots. OnlineMap entries become
 * selectable map cells, with a badge when the map's tag type is 1, and every other entry becomes a
 * native ad container. The selection is a set of positions, changed by taps, selectAll and
 * invertSelection, and consumed by openSelectedMap and deleteSelected. After each change,
 * notifyStatus sends the StatusListener the map count, the cached total size and the selected
 * size, and notifyDataSetChanged redraws the cells so their highlight matches.
 */
package com.dramenix.dragonmap.ui.me.download;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import event.MapCountChangedEvent;

import app.map.ToastHelper;

import com.bumptech.glide.Glide;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.model.online.OnlineMap;
import com.dramenix.dragonmap.util.base.StringUtils;

import ads.AdManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class LocalMapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    public interface StatusListener {
        /**
         * 回调给视图：共xx个，合计xxM，已选择xx个，合计xxM
         */
        void onStatusChanged(String statusText);
    }

    /**
     * Sum of getSize over the OnlineMap entries. computeTotalSize refreshes it in setItems and
     * after a deletion.
     */
    private long totalSize; // 当前所有地图的总大小，不同界面需要重新计算

    /**
     * A raw list mixing OnlineMap entries with ad entries. The object passed to setItems is stored
     * as is, and deleteSelected removes entries from it.
     */
    private List items = new ArrayList<>();
    /**
     * Holds only map positions, because the code that adds positions skips non-map entries or runs
     * from a map cell's click. selectedSize casts on that basis. The set is cleared whenever the
     * list shifts.
     */
    private Set<Integer> selectedPositions = new HashSet<>(); // 选择的地图位置数组

    private StatusListener statusListener;

    /**
     * Adds up getSize of the maps at the given positions. An empty set gives 0.
     */
    private long selectedSize(Set<Integer> positions) {
        long size = 0;
        for (int position : positions) {
            final OnlineMap map = (OnlineMap) items.get(position);
            size += map.getSize();
        }
        return size;
    }

    private void computeTotalSize() {
        // A null list leaves the previous total unchanged.
        if (items == null) return;
        totalSize = 0;
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof OnlineMap)) continue;
            final OnlineMap map = (OnlineMap) items.get(i);
            totalSize += map.getSize();
        }
    }

    /**
     * Selected size is recomputed from positions on every call. totalSize is the value cached by
     * computeTotalSize.
     */
    private void notifyStatus() {
        // Example: items [mapA, ad, mapB, mapC] with mapB and mapC selected give 共3个 … 已选择2个.
        // Sizes are formatted by StringUtils.formatFileSize.
        if (statusListener != null) {
            //共xx个，合计xxM，已选择xx个，合计xxM
            int mapCount = 0;
            for (Object item : items) {
                if (item instanceof OnlineMap) mapCount++;
            }
            String mcount = String.valueOf(mapCount);
            String mtotal = StringUtils.formatFileSize(this.totalSize);
            String scount = String.valueOf(selectedPositions.size());
            String stotal = StringUtils.formatFileSize(selectedSize(selectedPositions));
            statusListener.onStatusChanged("共" + mcount + "个，合计" + mtotal + "，已选择" + scount + "个，合计" + stotal);
        }
    }

    public LocalMapAdapter(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 通过一个图源位置，来区分是广告还是地图对象
     * 广告：9980
     * 地图：9981
     */
    @Override
    public int getItemViewType(int position) {
        // Any entry that is not an OnlineMap, including null, is treated as an ad slot.
        boolean isContent = items.get(position) instanceof OnlineMap;
        if (isContent) {
            return 9981;
        }

        return 9980;
    }

    public void openSelectedMap(Activity activity) {
        // Exactly one map must be selected. Zero or several selected maps only show a toast, and
        // the selection is unchanged.
        final int selectSize = selectedPositions.size();
        if (selectSize == 0) {
            ToastHelper.makeText(App.getInstance(), "请选择要打开的地图", Toast.LENGTH_SHORT).show();
            return;
        } else if (selectSize > 1) {
            ToastHelper.makeText(App.getInstance(), "只能打开一张地图", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // With a single element in the set, the first array element is that position.
            int selectedPosition = (Integer) selectedPositions.toArray()[0];
            OnlineMap map = (OnlineMap) items.get(selectedPosition);
            String filePath = map.getLocalStorageFile().getAbsolutePath();
            // The viewer receives the file path and the map's isDisableSave flag. Any exception on
            // the way is printed and otherwise ignored.
            FullScreenActivity.openMapDetails(activity, filePath, map.isDisableSave());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int compareDescending(Integer o1, Integer o2) {
        // Reverse numeric order. The values are non-negative indices, so the subtraction cannot
        // overflow.
        return o2 - o1;
    }

    /**
     * 删除选中的地图
     * 注意：要从后往前删除，因为选中的位置是从前往后，如果删除前面的，即不同步；
     */
    public void deleteSelected() {
        if (selectedPositions.size() == 0) {
            ToastHelper.makeText(App.getInstance(), "请先选择要删除的地图", Toast.LENGTH_SHORT).show();
            return;
        }

        // 排序
        List<Integer> selectIndexList = new ArrayList<>();
        selectIndexList.addAll(selectedPositions);
        // Descending order keeps the lower indices valid while removing. With {0, 2} selected,
        // entry 2 is removed first, so entry 0 is still at 0. The other order would remove the old
        // entry 3 instead.
        Collections.sort(selectIndexList, LocalMapAdapter::compareDescending);

        // 开始删除，并且同步删除数据源本身
        boolean allDeleted = true;
        for (int selectedIndex : selectIndexList) {
            final OnlineMap map = (OnlineMap) items.get(selectedIndex);
            // A map whose file could not be deleted stays in the list.
            if (!map.getLocalStorageFile().delete()) { // 删除本地文件
                allDeleted = false;
                continue;
            }
            items.remove(selectedIndex);
        }
        // The grid is redrawn before the totals are rebuilt. The status line below uses the new
        // total.
        notifyDataSetChanged();

        ToastHelper.makeText(App.getInstance(), allDeleted ? "删除成功" : "部分地图删除失败", Toast.LENGTH_SHORT).show();
        // Listeners can check here whether any entries remain.
        EventBus.getDefault().post(new MapCountChangedEvent());
        // Cleared because the remaining positions now point at shifted entries, including maps
        // whose files failed to delete.
        selectedPositions.clear();
        // Recomputed from the shortened list, so notifyStatus reports the new total with 0
        // selected.
        computeTotalSize();
        notifyStatus();
    }

    /**
     * 反选
     * 已选择的移除，没选择的选择
     */
    public void invertSelection() {
        // Toggles every map position and leaves ads alone. For example, maps at 0, 2 and 3 with
        // {0} selected become {2, 3}.
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof OnlineMap)) continue;
            if (selectedPositions.contains(i)) {
                selectedPositions.remove(i);
            } else {
                selectedPositions.add(i);
            }
        }
        notifyStatus();
        notifyDataSetChanged();
    }

    /**
     * 全选
     */
    public void selectAll() {
        // Adds every map position. Positions already present stay as they are, since the set
        // ignores duplicates.
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof OnlineMap)) continue;
            selectedPositions.add(i);
        }
        notifyStatus();
        notifyDataSetChanged();
    }

    /**
     * 重设地图内容
     */
    public void setItems(List items) {
        // The list is kept by reference. selectedPositions is cleared here, so earlier
        // positions do not carry over.
        this.items = items;
        selectedPositions.clear();
        computeTotalSize();
        notifyStatus();
        notifyDataSetChanged();
    }

    /**
     * 显示广告或地图，根据类型分析
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Same type test as onCreateViewHolder, so the holder cast below matches.
        int type = getItemViewType(position);
        switch (type) {
            case 9981: // 地图
                MapViewHolder contentHolder = (MapViewHolder) holder;
                final OnlineMap content = (OnlineMap) items.get(position);
                contentHolder.titleView.setText(content.getTitle());
                // Selected maps show white text on blue, and the others dark grey text on white.
                // Both are read from the set on every bind.
                contentHolder.titleView.setTextColor(selectedPositions.contains(position) ? Color.WHITE : 0xff333333);
                contentHolder.titleView.setBackgroundColor(selectedPositions.contains(position) ? 0xff5672ff : Color.WHITE);
                // The badge shows only when the tag type is 1 and is hidden otherwise, so a
                // recycled cell never keeps a badge from another map.
                contentHolder.badgeView.setVisibility(content.getTagType() == 1 ? View.VISIBLE : View.GONE);
                // The tag carries the current position for onClick and is refreshed on each bind.
                contentHolder.itemView.setTag(position);
                contentHolder.itemView.setOnClickListener(this);

                Glide.with(App.getInstance())
                        .load(content.getThumbnail())
                        .placeholder(R.drawable.imgHolder)
                        .into(contentHolder.thumbnailView);
                break;

            case 9980: // 广告
                NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
                // Only an empty container requests an ad, so a rebound ad cell keeps its current
                // ad.
                if (adHolder.adContainer.getChildCount() == 0) {
                    AdManager.showNativeAd(adHolder.adContainer, "commonNative");
                }

                break;
            default:
                break;
        }
    }

    /**
     * 点击图源，如果已选择，则取消，如果未选择，则加入选择
     * 每次点击item均要刷新界面内容，否则选择内容无法立即响应到item变化
     */
    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        if (selectedPositions.contains(position)) selectedPositions.remove(position);
        else selectedPositions.add(position);

        notifyStatus();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 9981: // 地图
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                // Inflated without a parent, so the root layout params from the XML are not
                // applied. The ad cell below uses the parent without attaching.
                return new MapViewHolder(inflater.inflate(R.layout.android_item_map, null, false));

            case 9980: // 广告
                return new NativeAdViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adm_list_item_ad_simple_image, parent, false));
        }

        // getItemViewType yields only 9981 or 9980, so one of the cases above always returns a
        // holder.
        return null;
    }

    /**
     * 原生广告显示容器
     */
    private class NativeAdViewHolder extends RecyclerView.ViewHolder {
        /**
         * Container that AdManager.showNativeAd fills once for each holder.
         */
        private ViewGroup adContainer;

        public NativeAdViewHolder(View itemView) {
            super(itemView);
            adContainer = (ViewGroup) itemView.findViewById(R.id.adContainer);
        }
    }

    /**
     * 地图类
     */
    private class MapViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView thumbnailView, badgeView;

        public MapViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            thumbnailView = (ImageView) itemView.findViewById(R.id.img_thumbnail);
            badgeView = (ImageView) itemView.findViewById(R.id.img_badge);
        }
    }
}
