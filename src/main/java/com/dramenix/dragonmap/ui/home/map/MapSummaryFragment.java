/*
 * Shows one online map entry chosen by the "mapId" argument: once MapRepository holds data,
 * initViews binds the toolbar, texts and a four-column grid of the entry's sub-maps, and
 * refreshViews redraws them for whichever map is selected. The fields currentMap (the whole entry)
 * and selectedMap (the entry itself or one of its file list items) are shared by every handler.
 * The action button opens a folder, opens a downloaded file full screen, or shows
 * MapDownloadDialog, while the update badge and share menu item show the dialog. Watching a map
 * records it in WatchRecordDb and posts a WatchMapEvent.
 */
package com.dramenix.dragonmap.ui.home.map;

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
import com.dramenix.dragonmap.core.ad.AdHelper;
import com.dramenix.dragonmap.core.db.WatchRecordDb;
import com.dramenix.dragonmap.core.event.OnlineMapLoadedEvent;
import com.dramenix.dragonmap.core.event.WatchMapEvent;
import com.dramenix.dragonmap.util.ViewUtils;
import com.dramenix.dragonmap.util.date.DateUtils;
import com.dramenix.dragonmap.util.analytics.EventTracker;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.model.online.OnlineMap;
import com.dramenix.dragonmap.model.online.OnlineMapDBData;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.minovex.bi.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 地图摘要界面，支持查看详情及下载
public class MapSummaryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These view references are only looked up in initViews, so they stay null until repository
     * data has arrived, and refreshViews must not run before that.
     */
    private Toolbar toolbar;
    private TextView updateDateText;
    private TextView summaryText;
    private TextView statusText;
    private TextView updateBadge;
    private Button actionButton;

    private ViewGroup rootView;

    /**
     * Read from the "mapId" argument in onCreate; initViews looks the entry up in MapRepository by
     * it.
     */
    private String mapId;
    private OnlineMap currentMap;
    /**
     * The map whose details are shown and acted on; it starts as currentMap or its first file and
     * changes when a grid item is clicked.
     */
    private OnlineMap selectedMap;


    /**
     * The arguments should carry a "mapId" string, which onCreate reads.
     */
    public static MapSummaryFragment newInstance(Bundle args) {
        MapSummaryFragment fragment = new MapSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mapId = getArguments().getString("mapId");
        }
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(2131558401, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so a load event arriving later can
        // still build the views.
        EventBus.getDefault().register(this);

        rootView = (ViewGroup) inflater.inflate(2131492953, container, false);
        // 数据已加载时直接执行initViews
        if (MapRepository.getInstance().getData() != null) {
            initViews();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AdHelper.releaseAd("commonNative");
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread when the repository finishes loading and builds the whole screen,
     * which covers the case where data was missing during onCreateView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOnlineMapLoadedEvent(@SuppressWarnings("unused") OnlineMapLoadedEvent e) {
        initViews();
    }

    /**
     * Can run more than once (at view creation and on each load event), so it finds the views and
     * rebuilds the adapter every time.
     */
    private void initViews() {
        // 获取整个group
        currentMap = MapRepository.getInstance().getMapById(mapId);

        if (currentMap.getFileList() == null || currentMap.getFileList().size() == 0) {
            // 如果这个group没有子map列表，这里当作map自身展示
            selectedMap = currentMap;
        } else {
            // 有子列表，默认选第一个
            selectedMap = currentMap.getFileList().get(0);
        }

        // The toolbar gets the entry title here, but refreshViews below replaces it with the
        // selected map's title.
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(currentMap.getTitle());
        ((CommonActivity) getActivity()).setSupportActionBar(toolbar);

        ((CommonActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        updateBadge = rootView.findViewById(R.id.tv_updateBadge);
        updateDateText = rootView.findViewById(R.id.tv_updateDate);
        summaryText = rootView.findViewById(R.id.tv_summary);
        actionButton = rootView.findViewById(R.id.btn_action);
        statusText = rootView.findViewById(R.id.tv_status);

        // Both click handlers act on selectedMap, which is set above before any click can happen.
        actionButton.setOnClickListener(this);
        updateBadge.setOnClickListener(this::onUpdateClick);

        // Must come after all views are found, because it writes to each of them.
        refreshViews();

        EventTracker.logEvent("e_online_map_summary_show");

        NestedScrollView scrollView = rootView.findViewById(R.id.scrollView);

        // Clicking a grid item selects that map and scrolls the details back to the top.
        mapItemAdapter = new MapItemAdapter(currentMap, map -> onMapSelected(scrollView, map));
        // 6 dp in pixels; first-row items of type 9981 get 1.5 times this, about 9 dp, as their
        // top offset.
        int margin = ViewUtils.dpToPx(getContext(), 6.0F);
        RecyclerView recyclerView = rootView.findViewById(R.id.listView);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        // Items of view type 9980 fill the whole row of 4 spans; every other item takes one span,
        // so four of them share a row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (recyclerView.getAdapter().getItemViewType(position) == 9980) {
                    return 4;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Removing earlier decorations keeps offsets from stacking when initViews runs again on
        // another load event.
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int type = mapItemAdapter.getItemViewType(position);

                if (type == 9981) {
                    // Positions 0 to 3 form the first row when each item takes one column, so only
                    // that row gets the extra top space.
                    if (position <= 3) {
                        outRect.top = (int) (margin * 1.5f);
                    }
                }
            }
        });
        recyclerView.setAdapter(mapItemAdapter);
    }

    /**
     * Assigned in initViews and also read by the item decoration to look up view types.
     */
    private MapItemAdapter mapItemAdapter;

    private void onUpdateClick(View view) {
        showDownloadDialog();
    }

    private void onMapSelected(NestedScrollView scrollView, OnlineMap map) {
        selectedMap = map;
        refreshViews();
        scrollView.scrollTo(0, 0);
    }

    /**
     * Callback from MapDownloadDialog; when the flag is true it opens the file full screen,
     * records the watch, and marks the map's current update date as seen so the update badge is
     * hidden.
     */
    private void onFullScreenResult(boolean fullScreen) {
        if (fullScreen) {
            // Falls back to the activity found from rootView when the fragment has no activity.
            Activity activity = getActivity() == null ? ViewUtils.findActivity(rootView) : getActivity();
            FullScreenActivity.start(activity, selectedMap.getLocalStorageFile().getAbsolutePath(), selectedMap.isDisableSave());
            selectedMap.setLocalWatchTime(System.currentTimeMillis());

            EventBus.getDefault().post(new WatchMapEvent(selectedMap));

            // Saves the server update date as the seen version, whereas onClick saves
            // getLocalUpdateTime.
            WatchRecordDb.getInstance(App.getInstance()).save(new OnlineMapDBData(selectedMap.getId(), selectedMap.getUpdateDate(), selectedMap.getLocalWatchTime()));
            selectedMap.setLocalUpdateTime(selectedMap.getUpdateDate());
            updateBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws every detail view for selectedMap; called from initViews and after each grid
     * selection.
     */
    private void refreshViews() {
        toolbar.setTitle(selectedMap.getTitle());
        updateDateText.setText(getString(2131755191, DateUtils.formatDate(selectedMap.getUpdateDate())));
        String summary = selectedMap.getSummary();
        // An empty summary is replaced by a placeholder text.
        if (summary.length() == 0) {
            summary = "暂无介绍";
        }
        summaryText.setText(summary);

        if (selectedMap.isDir()) {
            actionButton.setText("打开文件夹");
            statusText.setText(Html.fromHtml("<font color='#76cb11'>" + "文件夹" + "</font>"));
        } else {
            actionButton.setText(2131755192);
            Context context = getContext();
            Spanned status;
            // The first matching case wins, in this order: downloaded, bought, VIP or free, video
            // unlock enabled, otherwise a cost of 20 formatted into a string resource. For
            // example, a bought map that is not yet downloaded shows the bought status even for a
            // VIP user.
            if (selectedMap.isDownloaded()) {
                status = Html.fromHtml("<font color='#89DB2F'>" + "已下载" + "</font>");
            } else if (selectedMap.isBuy()) {
                status = Html.fromHtml("<font color='#89DB2F'>" + "已解锁" + "</font>");
            } else if (UserProxy.getInstance().isVip() || selectedMap.isFree()) {
                status = Html.fromHtml("<font color='#89DB2F'>" + context.getString(2131755117) + "</font>");
            } else if (AdHelper.isVideoUnlockEnabled()) {
                status = Html.fromHtml("<font color='#FFB12D'>" + "视频解锁" + "</font>");
            } else {
                String cost = "<font color='#FFB12D'>20" + context.getString(2131755121) + "</font>";
                status = Html.fromHtml(context.getString(2131755195, cost));
            }
            statusText.setText(status);
        }
        // The badge follows isHaveUpdate here; onFullScreenResult hides it directly after a watch.
        updateBadge.setVisibility(selectedMap.isHaveUpdate() ? View.VISIBLE : View.GONE);
    }

    /**
     * The dialog calls onFullScreenResult with a flag that decides whether the map opens full
     * screen.
     */
    private void showDownloadDialog() {
        MapDownloadDialog.create(getActivity(), selectedMap, fullScreenNow -> onFullScreenResult(fullScreenNow))
                .show();
    }

    @Override
    public void onClick(View v) {
        // Does nothing when no activity can be found from the clicked view.
        Activity activity = ViewUtils.findActivity(v);
        if (activity == null) {
            return;
        }
        // Folders open a directory screen, downloaded files open full screen directly, and
        // anything else goes through the download dialog.
        if (selectedMap.isDir()) {
            CommonActivity.openDir(getContext(), selectedMap.getId());
        } else if (selectedMap.isDownloaded()) {
            FullScreenActivity.start(activity, selectedMap.getLocalStorageFile().getAbsolutePath(), selectedMap.isDisableSave());
            selectedMap.setLocalWatchTime(System.currentTimeMillis());

            WatchRecordDb.getInstance(App.getInstance()).save(new OnlineMapDBData(selectedMap.getId(), selectedMap.getLocalUpdateTime(), selectedMap.getLocalWatchTime()));
            EventBus.getDefault().post(new WatchMapEvent(selectedMap));
        } else {
            showDownloadDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The share item shows the download dialog; the super call still runs for every item,
        // including home-as-up.
        if (item.getItemId() == R.id.m_share) {
            showDownloadDialog();
        }
        return super.onOptionsItemSelected(item);
    }

}
