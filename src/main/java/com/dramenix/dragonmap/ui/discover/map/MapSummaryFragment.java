/*
 * Shows the summary page for one online map and its sub-maps: title, update date, description,
 * purchase status and an action button. The map is looked up in OnlineMapManager by the "mapId"
 * argument. initViews runs at view creation if the map data is already loaded, or else when
 * OnlineMapLoadedEvent arrives. Picking a sub-map in the grid replaces currentMap and refreshes
 * the text. The action button, the update badge and the download menu item open a
 * MapDownloadDialog for currentMap (the action button only when the map is not yet downloaded). On
 * success the map opens full-screen, its times are saved to OnlineMapDao and an OnlineMapHolder
 * event is posted. The EventBus registration lasts from onCreateView to onDestroyView.
 */
package com.dramenix.dragonmap.ui.discover.map;

import ads.AdManager;

import app.event.OnlineMapHolder;
import event.OnlineMapLoadedEvent;
import app.map.SafeAnalytics;
import app.storage.OnlineMapDao;
import app.support.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.model.online.OnlineMap;
import com.dramenix.dragonmap.model.online.OnlineMapDBData;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.DateUtils2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import onlinemap.OnlineMapManager;

public class MapSummaryFragment extends BaseFragment implements View.OnClickListener {
    private MapItemAdapter mapAdapter;
    private OnlineMap rootMap;
    /**
     * This is the map that the text and actions refer to. It starts as the first entry of
     * rootMap's file list, or as rootMap itself when that list is null or empty.
     */
    private OnlineMap currentMap;
    private String mapId;

    //ui
    private ViewGroup rootView;
    private Toolbar toolbar;
    private Button actionButton;
    private TextView updateBadge;
    private TextView updateDateView;
    private TextView summaryView;
    private TextView statusView;

    /**
     * Can run both at view creation and on each OnlineMapLoadedEvent. Each run finds the views
     * again and replaces the adapter.
     */
    private void initViews() {
        rootMap = OnlineMapManager.getInstance().getMapById(mapId);
        currentMap = (rootMap.getFileList() != null && rootMap.getFileList().size() != 0)
                ? rootMap.getFileList().get(0) : rootMap;

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(rootMap.getTitle());
        ((CommonActivity) getActivity()).setSupportActionBar(toolbar);
        ((CommonActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        updateBadge = rootView.findViewById(R.id.tv_update_badge);
        updateDateView = rootView.findViewById(R.id.tv_update_date);
        summaryView = rootView.findViewById(R.id.tv_summary);
        actionButton = rootView.findViewById(R.id.btn_action);
        statusView = rootView.findViewById(R.id.tv_status);

        actionButton.setOnClickListener(this);
        updateBadge.setOnClickListener(this::onUpdateBadgeClick);

        // Must run after the views above are found, because refreshSummary writes to them.
        refreshSummary();
        SafeAnalytics.onEvent("e_online_map_summary_show");

        //adapter
        NestedScrollView root = rootView.findViewById(R.id.root_scroll_view);
        // The lambda captures the scroll view, so choosing a sub-map also scrolls the page back to
        // the top.
        mapAdapter = new MapItemAdapter(rootMap, (map) -> onSubMapSelected(root, map));

        final int padding = AppUtils.dp2px(getContext(), 6.0F);

        final RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        // Items of view type 9980 fill all 4 columns; every other item takes one column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (recyclerView.getAdapter().getItemViewType(position) == 9980) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // Old decorations are removed because initViews can run again on the same RecyclerView.
        // Without this the top offsets would stack.
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                final int itemViewType = mapAdapter.getItemViewType(pos);
                // extra top spacing only for items in the first row
                if (itemViewType == 9981 && pos <= 3) {
                    // For example, padding 18px (6dp at density 3) gives (int) 27.0 = 27px above
                    // the items at positions 0 to 3.
                    outRect.top = (int) (padding * 1.5F);
                }
            }
        });
        recyclerView.setAdapter(mapAdapter);
    }

    private void onUpdateBadgeClick(View v) {
        showDownloadDialog();
    }

    private void onSubMapSelected(NestedScrollView root, OnlineMap map) {
        currentMap = map;
        refreshSummary();
        root.scrollTo(0, 0);
    }

    /**
     * A false result (cancel) does nothing.
     */
    private void onDownloadFinished(boolean success) {
        if (success) {
            Activity activity = getActivity();
            // getActivity() can be null here, so the activity is taken from rootView instead.
            FullScreenActivity.openMapDetails(activity == null ? AppUtils.getActivityFromView(rootView) : activity,
                    currentMap.getLocalStorageFile().getAbsolutePath(), currentMap.isDisableSave());
            currentMap.setLocalWatchTime(System.currentTimeMillis());
            EventBus.getDefault().post(new OnlineMapHolder(currentMap));
            //update local data
            OnlineMapDao.getInstance(App.getInstance()).saveMap(new OnlineMapDBData(currentMap.getId(), currentMap.getUpdateDate(), currentMap.getLocalWatchTime()));
            currentMap.setLocalUpdateTime(currentMap.getUpdateDate());
            updateBadge.setVisibility(View.GONE);
        }
    }

    public static MapSummaryFragment newInstance(final Bundle bundle) {
        final MapSummaryFragment fragment = new MapSummaryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void refreshSummary() {
        toolbar.setTitle(currentMap.getTitle());
        updateDateView.setText(getString(R.string.online_map_update_date, DateUtils2.formatDate(currentMap.getUpdateDate())));
        CharSequence summary = currentMap.getSummary();
        // getSummary() must not be null. An empty summary is replaced with a fixed literal.
        if (summary.length() == 0) {
            summary = "暂无介绍";
        }
        summaryView.setText(summary);

        if (currentMap.isDir()) {
            actionButton.setText("打开文件夹");
            statusView.setText(Html.fromHtml("<font color='#76cb11'>文件夹</font>"));
        } else {
            actionButton.setText(R.string.online_map_summery_action);
            Context context = getContext();
            Spanned status;
            // Status priority is downloaded, then bought, then paid for non-VIP users (ad or 20
            // gold), and finally the free label. The free label also covers paid maps viewed by a
            // VIP user.
            if (currentMap.isDownloaded()) {
                status = Html.fromHtml("<font color='#89DB2F'>已下载</font>");
            } else if (currentMap.isBuy()) {
                status = Html.fromHtml("<font color='#89DB2F'>已解锁</font>");
            } else if (!UserProxy.getInstance().isVip() && !currentMap.isFree()) {
                if (AdManager.isFrequencyAllowed()) {
                    status = Html.fromHtml("<font color='#FFB12D'>视频解锁</font>");
                } else {
                    // Only the cost part is coloured, because it is wrapped before being put into
                    // the hint string.
                    status = Html.fromHtml(context.getString(R.string.download_cost_hint,
                            "<font color='#FFB12D'>20" + context.getString(R.string.map_purchase_gold) + "</font>"));
                }
            } else {
                status = Html.fromHtml("<font color='#89DB2F'>" + context.getString(R.string.map_free) + "</font>");
            }
            statusView.setText(status);
        }

        // Checked on every refresh, so switching sub-maps shows the badge only for the selected
        // one.
        updateBadge.setVisibility(currentMap.isHaveUpdate() ? View.VISIBLE : View.GONE);
    }

    private void showDownloadDialog() {
        // create already shows the dialog. reveal shows it again and blocks outside-touch cancel.
        // getActivity() is passed because the ad path casts the context to Activity.
        MapDownloadDialog.create(getActivity(), currentMap, this::onDownloadFinished).reveal();
    }

    @Override
    public void onClick(View v) {
        // Does nothing unless the view resolves to an Activity.
        Activity activity = AppUtils.getActivityFromView(v);
        if (activity == null) {
            return;
        }

        final Context context = getContext();
        if (currentMap.isDir()) {
            // A directory opens another summary screen by its id instead of downloading.
            CommonActivity.openOnlineMapDetails(context, currentMap.getId());
        } else {
            if (currentMap.isDownloaded()) {
                FullScreenActivity.openMapDetails(activity, currentMap.getLocalStorageFile().getAbsolutePath(), currentMap.isDisableSave());
                currentMap.setLocalWatchTime(System.currentTimeMillis());
                // Unlike onDownloadFinished, this keeps the existing local update time, so opening
                // a map does not clear a pending update.
                OnlineMapDao.getInstance(App.getInstance()).saveMap(new OnlineMapDBData(currentMap.getId(), currentMap.getLocalUpdateTime(), currentMap.getLocalWatchTime()));
                EventBus.getDefault().post(new OnlineMapHolder(currentMap));
            } else {
                showDownloadDialog();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // newInstance supplies this argument through setArguments.
            mapId = getArguments().getString("mapId");
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.map_details_option, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered per view; the matching unregister is in onDestroyView.
        EventBus.getDefault().register(this);
        //inflate view
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_online_map_summary, container, false);
        // When the map data is not yet loaded, setup waits for OnlineMapLoadedEvent.
        if (OnlineMapManager.getInstance().getMapData() != null) {
            initViews();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AdManager.clearAd("commonNative");
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOnlineMapLoadedEvent(final OnlineMapLoadedEvent event) {
        // Always rebuilds the views and adapter, even if they were already set up at creation.
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        // The download item opens the dialog, and the result still comes from super.
        if (itemId == R.id.action_download) {
            showDownloadDialog();
        }
        return super.onOptionsItemSelected(item);
    }
}
