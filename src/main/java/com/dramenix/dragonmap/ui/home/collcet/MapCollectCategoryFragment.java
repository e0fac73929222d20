/*
 * Shows the saved map markers of one category, or of every category on the 全部 page, and lets the
 * user select rows and then move, delete, edit or open them on the map. The category is read from
 * the fragment arguments in onCreate. The list is built in onCreateView and refilled by
 * onReloadMapMarkerEvent, which the delete and move paths reach by posting ReloadMapMarkerEvent
 * through EventBus. Selection lives in MapMarkerAdapter; each action reads it, checks the count
 * and hands the work to CollectManager with a callback that hides the loading dialog. The fragment
 * stays registered on EventBus from onCreate until onDestroy.
 */
package com.dramenix.dragonmap.ui.home.collcet;

import app.collect.CollectManager;
import app.collect.MarkerEditor;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.DeleteMapCollectCategoryEvent;
import app.event.MapMarkerHolder;
import event.ReloadMapMarkerEvent;
import app.event.SearchLocationItem;
import event.MapCollectVisibleEvent;

import app.map.ToastHelper;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.model.online.MapMarker;

import app.support.AppUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.ArrayList;
import java.util.List;

import app.dialog2.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 地图收藏点列表
 */
public class MapCollectCategoryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Name of the pseudo-category that lists every marker; it is compared by value with this
     * page's category and with names that come from CollectManager.
     */
    private static final String CATEGORY_ALL = "全部";

    private ViewGroup rootView;
    private ViewGroup emptyView;
    private RecyclerView recyclerView;
    /**
     * List the adapter currently shows; it is replaced on every reload and read by
     * updateEmptyState, so it must be loaded before that method runs.
     */
    private List<MapMarker> markers;
    private MapMarkerAdapter adapter;
    private Button actionButton;
    private ViewGroup bottomBar;
    /**
     * Category this page shows; it is never null after onCreate, because a missing argument falls
     * back to CATEGORY_ALL.
     */
    private String categoryName;

    /**
     * Stores the category under params_data so that onCreate can read it back, including when the
     * system recreates the fragment from its arguments.
     */
    public static MapCollectCategoryFragment newInstance(String category) {
        MapCollectCategoryFragment fragment = new MapCollectCategoryFragment();
        Bundle args = new Bundle();
        args.putString("params_data", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a destroyed fragment receives no more
        // reload events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it touches views. The event's contents are never read, so
     * any reload post, whatever its category, refreshes every live page, and onCreateView can call
     * it with null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadMapMarkerEvent(ReloadMapMarkerEvent event) {
        if (CATEGORY_ALL.equals(categoryName)) {
            markers = CollectManager.getInstance().getMarkers();
        } else {
            markers = CollectManager.getInstance().getMarkersByCategory(categoryName);
        }
        // setMarkers also sorts the list and clears the selection, so rows picked before a reload
        // are dropped.
        adapter.setMarkers(markers);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * A non-empty list shows the bottom action bar. An empty one hides the bar and shows the empty
     * view, and the delete-category button is hidden there on the all page.
     */
    public void updateEmptyState() {
        if (markers.size() > 0) {
            emptyView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            actionButton.setVisibility(CATEGORY_ALL.equals(categoryName) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.move_btn:
                showMoveDialog();
                break;
            case R.id.delete_btn:
                showDeleteDialog();
                break;
            case R.id.on_map_btn:
                openOnMap();
                break;
            case R.id.edit_btn:
                showEditDialog();
                break;
            case R.id.action_btn:
                // Leaves the deletion of this category to a subscriber; updateEmptyState shows
                // this button when a real category's list is empty.
                EventBus.getDefault().post(new DeleteMapCollectCategoryEvent(categoryName));
                break;
        }
    }

    private void showDeleteDialog() {
        List<MapMarker> data = adapter.getSelectedMarkers();
        if (data.size() == 0) {
            ToastHelper.makeText(App.getInstance(), "请先选中要删除的收藏点", Toast.LENGTH_SHORT).show();
            return;
        }
        StringBuilder message = new StringBuilder();
        // On the all page the markers are deleted completely; on a category page they are only
        // taken out of that category. Example: 3 selected on page Food gives a question about
        // removing these 3 from Food, with the name highlighted.
        final boolean wipeOut = CATEGORY_ALL.equals(categoryName);
        if (!CATEGORY_ALL.equals(categoryName)) {
            message.append("确定要将这").append(data.size()).append("个收藏点从<font color='#fd9003'>").append(categoryName).append("</font>中移除吗？");
        } else {
            message.append("确定要<font color='#fd9003'>彻底删除</font>这").append(data.size()).append("个收藏点吗？");
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.theme(Theme.LIGHT)
                .title("删除")
                .content(Html.fromHtml(message.toString()))
                .positiveText(2131820848)
                .negativeText(2131820614)
                .onPositive((dialog1, which) -> {
                    // The loading dialog is closed in onOperationDone, which removeMarkers calls
                    // back when it finishes.
                    LoadingDialog.showLoading(getActivity());
                    CollectManager.getInstance().removeMarkers(wipeOut, data, () -> onOperationDone());
                });
        builder.autoDismiss(true);
        MaterialDialog dialog = builder.build();
        // Gives the dialog window a white background with 7dp rounded corners, converted to pixels
        // for the screen density.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(AppUtils.dp2px(App.getInstance(), 7));
        shape.setColor(0xFFFFFFFF);
        dialog.getWindow().setBackgroundDrawable(shape);
        dialog.show();
    }

    private void showEditDialog() {
        final List<MapMarker> data = adapter.getSelectedMarkers();
        if (data.size() == 0) {
            ToastHelper.makeText(App.getInstance(), "请先选中要编辑的收藏点", Toast.LENGTH_SHORT).show();
            return;
        } else if (data.size() > 1) {
            ToastHelper.makeText(App.getInstance(), "一次只能编辑1个收藏点", Toast.LENGTH_SHORT).show();
            return;
        }
        final MapMarker marker = data.get(0);
        MarkerEditor.showEditMarkerDialog(getActivity(), marker, new Runnable() {
            @Override
            public void run() {
                // Rebinds the rows in place without re-sorting, then tells the map to show the
                // manager's current category.
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new MapCollectVisibleEvent(CollectManager.getInstance().getCurrentCategory()));
            }
        });
    }

    private void showMoveDialog() {
        final List<MapMarker> data = adapter.getSelectedMarkers();
        if (data.size() == 0) {
            ToastHelper.makeText(App.getInstance(), "请先选中要移动的收藏点", Toast.LENGTH_SHORT).show();
            return;
        }
        // Move targets exclude the all pseudo-category and this page's own category. Example:
        // categories [全部, A, B] on page A leave only B; on the all page they leave A and B.
        List<String> categories = new ArrayList<>();
        for (String category : CollectManager.getInstance().getCategories()) {
            if (!CATEGORY_ALL.equals(category) && !categoryName.equals(category)) {
                categories.add(category);
            }
        }
        // With no other category there is nowhere to move to, so the user is asked to create one.
        if (categories.size() == 0) {
            ToastHelper.makeText(App.getInstance(), "无法移动，请创建新的分类", Toast.LENGTH_SHORT).show();
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.theme(Theme.LIGHT);
        builder.items(categories);
        builder.itemsCallback((dialog, view, which, text) -> {
            LoadingDialog.showLoading(getActivity());
            CollectManager.getInstance().moveMarkers(data, text.toString(), () -> {
                LoadingDialog.dismissLoading();
                // Every subscribed page, the target's included, rebuilds its list; the handler
                // ignores the category carried by the event.
                EventBus.getDefault().post(new ReloadMapMarkerEvent(text.toString()));
                ToastHelper.makeText(App.getInstance(), "操作完毕", Toast.LENGTH_SHORT).show();
            });
        });
        builder.title("移动到");
        builder.autoDismiss(true);
        MaterialDialog dialog = builder.build();
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(AppUtils.dp2px(App.getInstance(), 7));
        shape.setColor(0xFFFFFFFF);
        dialog.getWindow().setBackgroundDrawable(shape);
        dialog.show();
    }

    private void openOnMap() {
        final List<MapMarker> data = adapter.getSelectedMarkers();
        if (data.size() == 0) {
            ToastHelper.makeText(App.getInstance(), "请先选中要查看的收藏点", Toast.LENGTH_SHORT).show();
            return;
        } else if (data.size() > 1) {
            ToastHelper.makeText(App.getInstance(), "一次只能查看1个收藏点", Toast.LENGTH_SHORT).show();
            return;
        }
        final MapMarker marker = data.get(0);
        // SearchLocationItem takes latitude first. All three events are posted before the
        // activity finishes. This page's category is sent, not the manager's current one.
        EventBus.getDefault().post(new SearchLocationItem(marker.getLatitude(), marker.getLongitude()));
        EventBus.getDefault().post(new MapCollectVisibleEvent(categoryName));
        EventBus.getDefault().post(new MapMarkerHolder(marker));
        getActivity().finish();
    }

    private void onOperationDone() {
        LoadingDialog.dismissLoading();
        // Posting instead of reloading directly also refreshes the other open pages, since each
        // one subscribes.
        EventBus.getDefault().post(new ReloadMapMarkerEvent(categoryName));
        ToastHelper.makeText(App.getInstance(), "操作完毕", Toast.LENGTH_SHORT).show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views must be found before onReloadMapMarkerEvent runs below, because
        // updateEmptyState writes to emptyView, bottomBar and actionButton.
        rootView = (ViewGroup) inflater.inflate(2131492977, container, false);
        emptyView = rootView.findViewById(R.id.empty_view);
        bottomBar = rootView.findViewById(R.id.bottom_bar);
        actionButton = rootView.findViewById(R.id.action_btn);
        actionButton.setOnClickListener(this);
        recyclerView = rootView.findViewById(R.id.marker_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // categoryName is already set, because onCreate runs before onCreateView; the adapter uses
        // it only to decide whether rows show their category.
        adapter = new MapMarkerAdapter(categoryName);
        recyclerView.setAdapter(adapter);
        // Loads the first list through the same path as later reloads; null is accepted because
        // the handler does not read its argument.
        onReloadMapMarkerEvent(null);
        rootView.findViewById(R.id.move_btn).setOnClickListener(this);
        rootView.findViewById(R.id.delete_btn).setOnClickListener(this);
        rootView.findViewById(R.id.on_map_btn).setOnClickListener(this);
        rootView.findViewById(R.id.edit_btn).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            categoryName = getArguments().getString("params_data");
        }
        if (categoryName == null) {
            categoryName = CATEGORY_ALL;
        }
    }

}
