/*
 * Shows the downloaded travel guides in a four-column grid, with a status line and buttons for
 * select all, invert, delete and open, all forwarded to LocalLyGuideAdapter. The fragment
 * registers on EventBus and waits for a LocalDownloadLoadEvent. It then takes the guide list from
 * LocalDownloadManager and hands it to the adapter, or shows a message on failure or when nothing
 * was downloaded. The adapter returns its status text through setStatusText. After a deletion, its
 * MapCountChangedEvent lets the fragment switch to the empty message when no entries remain.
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
import com.dramenix.dragonmap.model.ly.LyGuideItem;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import data.LocalDownloadManager;

/**
 * xx攻略下载管理界面
 */
public class LocalLyGuideFragment extends BaseFragment implements View.OnClickListener {

    private ViewGroup rootView;
    /**
     * Created in onCreateView. Both event handlers and all four buttons use it.
     */
    private LocalLyGuideAdapter guideAdapter;
    private LoadingView loadingView;
    /**
     * Made visible by onLocalDownloadLoadEvent once guides exist, and hidden by
     * onMapCountChangedEvent when none remain.
     */
    private TextView statusText; // 界面显示的状态文字：共xx个，合计xx，已选择xx个，合计xx

    /**
     * 设置状态文本
     */
    private void setStatusText(String text) {
        // Receives every status line the adapter builds. statusText is bound before the adapter is
        // created, so the first line always has a target.
        statusText.setText(text);
    }

    public static LocalLyGuideFragment newInstance() {
        return new LocalLyGuideFragment();
    }

    @Override
    public void onClick(View view) {
        // Each button maps to one adapter action. The adapter shows its own toasts when the
        // selection is empty or holds too many items.
        switch (view.getId()) {
            case R.id.btnSelectAll:
                guideAdapter.selectAll();
                break;

            case R.id.btnInvertSelect:
                guideAdapter.invertSelection();
                break;

            case R.id.btnDelete:
                guideAdapter.deleteSelected();
                break;

            case R.id.btnOpen:
                guideAdapter.openSelectedGuide(getActivity());
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Pairs with unregister in onDestroy. The handlers touch loadingView and statusText,
        // which are set in onCreateView.
        super.onCreate(savedInstanceState);
        // 注册事件
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.android_fragment_local_download, container, false);
        loadingView = rootView.findViewById(R.id.loading_view);
        statusText = rootView.findViewById(R.id.tv_status);
        // The listener is this fragment's setStatusText, so the adapter's status lines appear in
        // tv_status.
        guideAdapter = new LocalLyGuideAdapter(this::setStatusText);

        final int spaceSize = AppUtils.dp2px(getContext(), 6.0f);
        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        // Ad rows take all 4 spans and guides take 1. Guides therefore sit four to a row, and each
        // ad fills a row of its own.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                final int viewType = recyclerView.getAdapter().getItemViewType(position);
                return viewType == 9980 ? 4 : 1; // 广告占满一行
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        // 第一行攻略顶部留出间距
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int viewType = guideAdapter.getItemViewType(position);
                // Guides at positions 0 to 3, which form the first row when no ad comes before
                // them, get 1.5 times the 6dp spacing, about 9dp, as a top margin. An ad in that
                // range gets none.
                if (viewType == 9981 && position <= 3) {
                    outRect.top = (int) (spaceSize * 1.5f);
                }
            }
        });
        recyclerView.setAdapter(guideAdapter);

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
     * 接收地图下载信息返回结果
     * 进行显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocalDownloadLoadEvent(LocalDownloadLoadEvent event) {
        // A false flag means loading failed. The loading view shows an error, and the adapter
        // stays empty.
        if (!event.flag) {
            loadingView.showMessage("未知错误，请稍后重试");
            return;
        }

        // 成功
        // 设置攻略数据
        List<LyGuideItem> data = LocalDownloadManager.getInstance().getLyGuideList();
        // A null list and an empty list both count as nothing downloaded.
        if (data == null || data.size() == 0) {
            loadingView.showMessage("您还没有下载过旅游攻略");
        } else {
            // The adapter keeps this list object and removes deleted entries from it directly.
            guideAdapter.setItems(data);
            loadingView.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE); // 显示状态文字
        }
    }

    /**
     * 当前实时地图的数量有变化，或清空
     * 显示没有下载内容的提示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapCountChangedEvent(MapCountChangedEvent event) {
        // Only the empty case is handled here, since the adapter has already redrawn a list that
        // still has entries. The adapter posts this event after deleteSelected.
        if (guideAdapter.getItemCount() == 0) {
            loadingView.showMessage("您还没有下载过旅游攻略");
            statusText.setVisibility(View.GONE);
        }
    }
}
