/*
 * Shows downloaded maps in a four-column grid driven by EventBus, registering in onCreate and
 * unregistering in onDestroy. The list arrives through LocalDownloadLoadEvent and is read from
 * LocalDownloadManager; MapCountChangedEvent brings back the empty message once the adapter runs
 * out of items. The four buttons hand select all, invert, delete and open to LocalMapAdapter,
 * which writes its status line through setStatusText.
 */
package com.dramenix.dragonmap.ui.me.download;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import event.LocalDownloadLoadEvent;
import event.MapCountChangedEvent;

import app.support.AppUtils;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.widget.LoadingView;
import com.dramenix.dragonmap.model.online.OnlineMap;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import data.LocalDownloadManager;

/**
 * 地图下载管理界面
 */
public class LocalMapFragment extends BaseFragment implements View.OnClickListener {

    private ViewGroup rootView;
    private LocalMapAdapter mapAdapter;
    private LoadingView loadingView;
    private TextView statusText; // 界面显示的状态文字：共xx个，合计xx，已选择xx个，合计xx

    private void setStatusText(String text) {
        statusText.setText(text);
    }

    public static LocalMapFragment newInstance() {
        return new LocalMapFragment();
    }

    @Override
    public void onClick(View view) {
        // Each button maps to one adapter action that works on the current selection; other ids
        // are ignored.
        switch (view.getId()) {
            case R.id.btnSelectAll:
                mapAdapter.selectAll();
                break;

            case R.id.btnInvertSelect:
                mapAdapter.invertSelection();
                break;

            case R.id.btnDelete:
                mapAdapter.deleteSelected();
                break;

            case R.id.btnOpen:
                mapAdapter.openSelectedMap(getActivity());
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.android_fragment_local_download, container, false);
        loadingView = rootView.findViewById(R.id.loading_view);
        statusText = rootView.findViewById(R.id.tv_status);
        mapAdapter = new LocalMapAdapter(this::setStatusText);

        // 6 dp converted to pixels, used only for the top gap of the first row.
        final int spaceSize = AppUtils.dp2px(getContext(), 6.0f);
        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // 4 columns. Ad rows (9980) span all 4, map rows take 1.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Asks the RecyclerView's adapter, the same mapAdapter set below, for each
                // position's type.
                final int viewType = recyclerView.getAdapter().getItemViewType(position);
                return viewType == 9980 ? 4 : 1; // 广告占满一行
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        // 第一行地图顶部留出间距
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int viewType = mapAdapter.getItemViewType(position);
                // Positions 0 to 3 are the first four cells, one grid row when no ad row comes
                // first; if 6 dp is 12 px, the gap is 18 px.
                if (viewType == 9981 && position <= 3) {
                    outRect.top = (int) (spaceSize * 1.5f);
                }
            }
        });
        recyclerView.setAdapter(mapAdapter);

        rootView.findViewById(R.id.btnSelectAll).setOnClickListener(this);
        rootView.findViewById(R.id.btnInvertSelect).setOnClickListener(this);
        rootView.findViewById(R.id.btnDelete).setOnClickListener(this);
        rootView.findViewById(R.id.btnOpen).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this); // 注销事件
    }

    /**
     * 接收地图下载信息返回结果，进行显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocalDownloadLoadEvent(LocalDownloadLoadEvent event) {
        if (!event.flag) {
            // A failed load shows the error text and leaves the list and the status line
            // untouched.
            loadingView.showMessage("未知错误，请稍后重试");
            return;
        }

        // The event is only read for its flag; the maps themselves come from the
        // LocalDownloadManager singleton.
        List<OnlineMap> data = LocalDownloadManager.getInstance().getMapList();
        // A null list and an empty one both count as no downloads.
        if (data == null || data.size() == 0) {
            loadingView.showMessage("您还没有下载过地图");
        } else {
            // Only a non-empty list reaches the adapter and makes the status line visible.
            mapAdapter.setItems(data);
            loadingView.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE); // 显示状态文字
        }
    }

    /**
     * 地图被删除后，若已清空则显示没有下载内容的提示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapCountChangedEvent(MapCountChangedEvent event) {
        // Only the emptied case is handled; while items remain, the grid and status line stay as
        // they are.
        if (mapAdapter.getItemCount() == 0) {
            loadingView.showMessage("您还没有下载过地图");
            // Undoes the status line shown when a list arrived, so no counts stay on screen over
            // the empty message.
            statusText.setVisibility(View.GONE);
        }
    }
}
