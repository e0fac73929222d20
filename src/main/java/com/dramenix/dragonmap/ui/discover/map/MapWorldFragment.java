/*
 * Shows the world map catalog with pull-to-refresh and keyword search. A category list
 * (rightAdapter in categoryList) sits beside a grid of grouped maps (leftAdapter in mapGrid).
 * Pull-to-refresh loads online params and then asks OnlineMapManager to reload. The resulting
 * OnlineMapLoadedEvent fills both adapters and ends the refresh. Tapping a category scrolls the
 * grid to that group's title, and a search swaps the grid's content for the results.
 * OnlineMapHolder events add the opened map to the watch list in the shared map data and rebind
 * the grid.
 */
package com.dramenix.dragonmap.ui.discover.map;

import app.online.ParamsCallback;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.OnlineMapHolder;
import event.OnlineMapLoadedEvent;
import app.support.AppUtils;

import com.dramenix.bi.params.OnlineParams;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.abtest.OPManager;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.model.online.OnlineMap;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import onlinemap.OnlineMapManager;

public class MapWorldFragment extends BaseFragment {
    private SmartRefreshLayout refreshLayout;
    private View emptyView;
    private RecyclerView categoryList;
    private RecyclerView mapGrid;
    private MapLeftAdapter leftAdapter;
    private MapRightAdapter rightAdapter;

    /**
     * The refresh ends in onOnlineMapLoadedEvent on success or in onParamsError on failure.
     */
    private void onRefresh(RefreshLayout m) {
        loadParams();
    }

    private void scrollToGroup(final GridLayoutManager layoutManager, String group) {
        // The index comes from leftAdapter, which backs mapGrid. With an offset of 0, the group's
        // title row lands at the top.
        int index = leftAdapter.indexOfTitle(group);
        layoutManager.scrollToPositionWithOffset(index, 0);
    }

    public static MapWorldFragment newInstance() {
        MapWorldFragment f = new MapWorldFragment();
        return f;
    }

    private void loadParams() {
        OPManager.getInstance().loadOnlineParams(getContext(), new ParamsCallback() {
            @Override
            public void onParams(OnlineParams params) {
                // Does not end the refresh itself. That waits for the OnlineMapLoadedEvent that
                // follows the reload.
                OnlineMapManager.getInstance().reload();
            }

            @Override
            public void onParamsError(String msg) {
                // Ends the spinner and marks the refresh as failed.
                refreshLayout.finishRefresh(false);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_world_map, container, false);

        leftAdapter = new MapLeftAdapter(new MapLeftAdapter.SearchListener() {
            @Override
            public void onSearch(String keyword) {
                if (!TextUtils.isEmpty(keyword)) {
                    List<OnlineMap> maps = OnlineMapManager.getInstance().search(keyword);
                    // Each result's orderInGroup is overwritten with its position in the result
                    // list; for example, three results get 0, 1 and 2.
                    for (int i = 0; i < maps.size(); i++) {
                        maps.get(i).setOrderInGroup(i);
                    }
                    leftAdapter.setMapList(maps);
                    leftAdapter.notifyDataSetChanged();
                } else {
                    // TextUtils.isEmpty is also true for null, so a cleared or null keyword
                    // restores the full data.
                    onClear();
                }
            }

            @Override
            public void onClear() {
                leftAdapter.setData(OnlineMapManager.getInstance().getMapData());
                leftAdapter.notifyDataSetChanged();
            }
        });

        emptyView = root.findViewById(R.id.loading_progress);
        //refresh and loading
        refreshLayout = root.findViewById(R.id.online_map_refresh_layout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(this::onRefresh);

        categoryList = root.findViewById(R.id.map_category_recyclerView);
        mapGrid = root.findViewById(R.id.online_maps_recyclerView);

        // The grid has three columns, and the category callback below captures this manager to
        // scroll it.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        categoryList.setLayoutManager(llm);

        rightAdapter = new MapRightAdapter(group -> scrollToGroup(gridLayoutManager, group));
        categoryList.setAdapter(rightAdapter);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Type 9980 items take one column each, three to a row. Every other type spans the
                // full width.
                if (leftAdapter.getItemViewType(position) == 9980) {
                    return 1;
                }
                return gridLayoutManager.getSpanCount();
            }
        });
        mapGrid.setLayoutManager(gridLayoutManager);
        mapGrid.setAdapter(leftAdapter);
        mapGrid.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                int type = leftAdapter.getItemViewType(pos);
                // At density 2, type 9981 gets 24px top, 14px bottom and 8px left.
                if (type == 9981) {
                    outRect.top = AppUtils.dp2px(getContext(), 12.0F);
                    outRect.bottom = AppUtils.dp2px(getContext(), 7.0F);
                    outRect.left = AppUtils.dp2px(getContext(), 4.0F);
                }

                // Every other item gets a 3dp bottom offset; type 9981 keeps its 7dp.
                if (type != 9981) outRect.bottom = AppUtils.dp2px(getContext(), 3.0F);
            }
        });

        // The data is already loaded, so the grid is filled now. The handler never reads the null
        // event.
        if (OnlineMapManager.getInstance().getMapData() != null) {
            onOnlineMapLoadedEvent(null);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOnlineMapLoadedEvent(OnlineMapLoadedEvent event) {
        // Returns early when AppUtils.isFragmentAlive reports false, before any view is touched.
        if (!AppUtils.isFragmentAlive(this)) {
            return;
        }
        emptyView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        // Also called on the first load, when no refresh is running.
        refreshLayout.finishRefresh(true);
        // Both adapters are bound to the same map data object from OnlineMapManager.
        rightAdapter.setData(OnlineMapManager.getInstance().getMapData());
        rightAdapter.notifyDataSetChanged();
        leftAdapter.setData(OnlineMapManager.getInstance().getMapData());
        leftAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWatchMapDetailsEvent(OnlineMapHolder event) {
        if (!AppUtils.isFragmentAlive(this)) {
            return;
        }

        // Changes the shared map data held by OnlineMapManager before the grid rebinds to it.
        OnlineMapManager.getInstance().getMapData().appendWatchMap(event.map);
        leftAdapter.setData(OnlineMapManager.getInstance().getMapData());
        leftAdapter.notifyDataSetChanged();
    }
}
