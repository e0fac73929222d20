/*
 * Shows the online map catalogue as two lists: a three-column grid (leftAdapter) of maps grouped
 * under titles, and a vertical list (rightAdapter) whose clicks scroll the grid to the matching
 * group title. Both adapters are filled from MapRepository when the load event arrives, or at view
 * creation if data is already present. A search callback swaps the grid contents for search
 * results, and a WatchMapEvent adds the watched map to the repository data before the grid is
 * rebuilt.
 */
package com.dramenix.dragonmap.ui.home.map;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.R;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.core.event.OnlineMapLoadedEvent;
import com.dramenix.dragonmap.core.event.WatchMapEvent;
import com.dramenix.dragonmap.util.ViewUtils;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.widget.DiscoverItemTouchListener;
import com.dramenix.dragonmap.model.online.OnlineMap;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapWorldFragment extends BaseFragment {

    private RecyclerView leftList;
    private RecyclerView rightList;

    private MapRightAdapter rightAdapter;

    private MapLeftAdapter leftAdapter;
    private View emptyView;
    private LinearLayout contentLayout;

    /**
     * Scrolls so the group title at the position given by indexOfTitle sits at the top of the
     * grid.
     */
    private void scrollToGroup(GridLayoutManager leftLayoutManager, String text) {
        int pos = leftAdapter.indexOfTitle(text);
        leftLayoutManager.scrollToPositionWithOffset(pos, 0);
    }

    public static MapWorldFragment newInstance() {
        return new MapWorldFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered for each created view and unregistered in onDestroyView, matching the view's
        // lifetime.
        EventBus.getDefault().register(this);

        ViewGroup rootView = (ViewGroup) inflater.inflate(2131492954, container, false);

        leftAdapter = new MapLeftAdapter(new MapLeftAdapter.Callback() {
            @Override
            public void onSearch(String text) {
                // A non-empty query shows search results; an empty or null one restores the full
                // data.
                if (!TextUtils.isEmpty(text)) {
                    List<OnlineMap> listRes = MapRepository.getInstance().search(text);
                    for (int i = 0; i < listRes.size(); i++) {
                        // 在搜索结果中标记顺序
                        listRes.get(i).setOrderInGroup(i);
                    }
                    leftAdapter.setSearchResults(listRes);
                    leftAdapter.notifyDataSetChanged();
                } else {
                    onSearchCleared();
                }
            }

            @Override
            public void onSearchCleared() {
                leftAdapter.populateFromData(MapRepository.getInstance().getData());
                leftAdapter.notifyDataSetChanged();
            }
        });
        emptyView = rootView.findViewById(com.minovex.bi.R.id.tv_empty);
        contentLayout = rootView.findViewById(com.minovex.bi.R.id.layout_content);

        rightList = rootView.findViewById(R.id.right);
        leftList = rootView.findViewById(R.id.left);
        GridLayoutManager leftLayoutManager = new GridLayoutManager(getContext(), 3);
        LinearLayoutManager rightLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        rightList.setLayoutManager(rightLayoutManager);
        rightAdapter = new MapRightAdapter(text -> scrollToGroup(leftLayoutManager, text));
        rightList.setAdapter(rightAdapter);
        // One touch listener instance is shared by both lists.
        DiscoverItemTouchListener listener = new DiscoverItemTouchListener();
        leftList.addOnItemTouchListener(listener);
        rightList.addOnItemTouchListener(listener);

        // Items of view type 9980 take one column, so three share a row; every other type spans
        // all three columns.
        leftLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = leftAdapter.getItemViewType(position);
                if (type == 9980) {
                    return 1;
                }
                return leftLayoutManager.getSpanCount();
            }
        });
        leftList.setLayoutManager(leftLayoutManager);
        leftList.setAdapter(leftAdapter);
        // Type 9981 items get 12 dp above, 7 dp below and 4 dp on the left; every other item gets
        // 3 dp below.
        leftList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int type = leftAdapter.getItemViewType(position);

                if (type == 9981) {
                    outRect.top = ViewUtils.dpToPx(getContext(), 12.0F);
                    outRect.bottom = ViewUtils.dpToPx(getContext(), 7.0F);
                    outRect.left = ViewUtils.dpToPx(getContext(), 4.0F);
                }

                if (type != 9981) outRect.bottom = ViewUtils.dpToPx(getContext(), 3.0F);
            }
        });

        // Fills the lists at once when data is already loaded; passing null works because the
        // handler never reads its argument.
        if (MapRepository.getInstance().getData() != null) {
            onOnlineMapLoadedEvent(null);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOnlineMapLoadedEvent(@SuppressWarnings("unused") OnlineMapLoadedEvent e) {
        // The event can arrive after the view is gone, so it is ignored unless ViewUtils reports
        // the fragment alive.
        if (!ViewUtils.isFragmentAlive(this)) {
            return;
        }

        // Swaps the empty placeholder for the content once data exists.
        emptyView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        rightAdapter.setData(MapRepository.getInstance().getData());
        rightAdapter.notifyDataSetChanged();

        leftAdapter.populateFromData(MapRepository.getInstance().getData());
        leftAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWatchMapDetailsEvent(WatchMapEvent e) {
        if (!ViewUtils.isFragmentAlive(this)) {
            return;
        }
        // The watched map is added to the shared repository data, so other readers of getData see
        // it too; rebuilding from that data also replaces any search results on screen.
        MapRepository.getInstance().getData().appendWatchMap(e.map);
        leftAdapter.populateFromData(MapRepository.getInstance().getData());
        leftAdapter.notifyDataSetChanged();
    }


}
