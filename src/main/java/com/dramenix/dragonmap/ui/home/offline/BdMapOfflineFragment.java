/*
 * Shows the Baidu offline-map download screen. onCreate creates the MKOfflineMap with this
 * fragment as its listener. onCreateView builds the city list, copies any download progress onto
 * it, and then feeds the same list to two adapters: a three-column grid of letter groups on the
 * left and a letter index on the right. Tapping a letter scrolls the grid to that group. Progress
 * callbacks from the SDK go to the left adapter, and onDestroy destroys the offline map.
 */
package com.dramenix.dragonmap.ui.home.offline;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import com.dramenix.dragonmap.R;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.dramenix.dragonmap.App;
import app.support.AppUtils;
import app.map.ToastHelper;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.online.BdOfflineMapInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BdMapOfflineFragment extends BaseFragment implements MKOfflineMapListener {

    private RecyclerView leftRecycler;
    private RecyclerView rightRecycler;
    private OfflineLeftAdapter leftAdapter;
    private OfflineRightAdapter rightAdapter;
    private ViewGroup rootView;

    private MKOfflineMap offlineMap;
    /**
     * Built by loadCityInfos and shared by both adapters. If the SDK call throws on the first
     * load, it stays null.
     */
    private List<BdOfflineMapInfo> cityInfos;

    private void loadCityInfos() {
        try {
            // A null result makes the loop throw after cityInfos was set to an empty list, so the
            // screen shows no cities plus the error toast.
            List<MKOLSearchRecord> list = offlineMap.getOfflineCityList();
            cityInfos = new ArrayList<>();
            for (MKOLSearchRecord record : list) {
                cityInfos.add(BdOfflineMapInfo.createFrom(record));
            }
            ArrayList<MKOLUpdateElement> updateElements = offlineMap.getAllUpdateInfo();
            if (updateElements != null) {
                // Keyed by cityID so that each city finds its entry in one lookup; a duplicate
                // cityID keeps the later element.
                Map<Integer, MKOLUpdateElement> map = new HashMap<>();
                for (MKOLUpdateElement element : updateElements) {
                    map.put(element.cityID, element);
                }
                if (map.size() > 0) {
                    // Covers top-level entries and their direct children only.
                    for (BdOfflineMapInfo cityInfo : cityInfos) {
                        bindProgress(cityInfo, map);
                        if (cityInfo.childCities != null && cityInfo.childCities.size() > 0) {
                            for (BdOfflineMapInfo info : cityInfo.childCities) {
                                bindProgress(info, map);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The fragment carries on with whatever cityInfos holds at the moment of failure.
            ToastHelper.makeText(App.getInstance(), 2131822470, Toast.LENGTH_SHORT).show();
        }
    }

    private void initToolbar() {
        // The cast assumes the host activity is a CommonActivity.
        CommonActivity activity = (CommonActivity) getActivity();
        Toolbar toolbar = rootView.findViewById(com.dramenix.dragonmap.R.id.toolBar);
        toolbar.setTitle("离线下载");
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(2131231337);

        rootView.findViewById(com.dramenix.dragonmap.R.id.tip).setOnClickListener(view -> onOfflineHelpClick(view));
    }

    private void onOfflineHelpClick(View view) {
        showTipDialog();
    }

    private void scrollToCity(GridLayoutManager manager, String initial) {
        int groupIndex = leftAdapter.findGroupIndex(initial);
        // An offset of 0 puts the group's first row at the top of the grid.
        manager.scrollToPositionWithOffset(groupIndex, 0);
    }

    public static Fragment newInstance() {
        BdMapOfflineFragment fragment = new BdMapOfflineFragment();
        return fragment;
    }

    private void bindProgress(BdOfflineMapInfo cityInfo, Map<Integer, MKOLUpdateElement> map) {
        MKOLUpdateElement updateElement = map.get(cityInfo.cityID);
        // Cities with no update entry keep the progress they were created with.
        if (updateElement != null) {
            cityInfo.progress = updateElement.ratio;
        }
    }

    private void showTipDialog() {
        MaterialDialog.SingleButtonCallback dialogCLickListener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        };
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.theme(Theme.LIGHT);
        builder.title("温馨提示");
        builder.content("1、离线数据只能在“百度”图源下的“标准”地图样式中使用。\n" +
                "\n" +
                "2、以“北京市”为例，目前离线包为96.82M，它是一个压缩包，下载到本地后会执行解压缩，因此最终占据的存储空间要大于96.82M。");
        builder.positiveText(2131822316);
        builder.onPositive(dialogCLickListener);
        final MaterialDialog dialog = builder.build();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AppUtils.dp2px(getContext(), 6));
        drawable.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(drawable);
        dialog.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notchtools.geek.com.notchtools.NotchTools.getFullScreenTools().fullScreenUseStatus(getActivity());
        offlineMap = new MKOfflineMap();
        // Passing this makes onGetOfflineMapState deliver callbacks here; it must run before
        // loadCityInfos in onCreateView uses offlineMap.
        offlineMap.init(this);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(2131493077, container, false);
        initToolbar();
        // Must run before either adapter is given cityInfos.
        loadCityInfos();

        leftAdapter = new OfflineLeftAdapter(offlineMap);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Type 9980 takes one cell, and any other type takes all 3. For example, a header
                // fills a whole row, and the next three cities share the following row.
                int type = leftAdapter.getItemViewType(position);
                // 9980 为单个城市条目，占一格；其余类型占满整行
                if (type == 9980) {
                    return 1;
                } else {
                    return layoutManager.getSpanCount();
                }
            }
        });
        leftRecycler = (RecyclerView) rootView.findViewById(R.id.left);
        leftRecycler.setLayoutManager(layoutManager);
        leftAdapter.refreshData(cityInfos);
        leftRecycler.setAdapter(leftAdapter);
        leftRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int type = leftAdapter.getItemViewType(position);
                // Header rows (type 9981) get top and left spacing.
                if (type == 9981) {
                    outRect.top = AppUtils.dp2px(getContext(), 12);
                    outRect.bottom = AppUtils.dp2px(getContext(), 7);
                    outRect.left = AppUtils.dp2px(getContext(), 10);
                } else if (type == 9980){
                    int orderId = ((BdOfflineMapInfo) leftAdapter.getItems().get(position)).orderId;
                    // orderId % 3 is treated as the column. For example, orderId 4 gives 1, the
                    // middle column, with 3dp on both sides; 0 and 2 get 6dp on their outer edge.
                    if (orderId % 3 == 0) {
                        outRect.left = AppUtils.dp2px(getContext(), 6);
                        outRect.right = AppUtils.dp2px(getContext(), 3);
                    } else if (orderId % 3 == 1) {
                        outRect.left = outRect.right = AppUtils.dp2px(getContext(), 3);
                    } else {
                        outRect.left = AppUtils.dp2px(getContext(), 3);
                        outRect.right = AppUtils.dp2px(getContext(), 6);
                    }
                }
                // Every item, whatever its type, ends with 9dp of bottom spacing.
                outRect.bottom = AppUtils.dp2px(getContext(), 9);
            }
        });

        rightRecycler = (RecyclerView) rootView.findViewById(R.id.right);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rightRecycler.setLayoutManager(linearLayoutManager);
        rightAdapter = new OfflineRightAdapter(new OfflineRightAdapter.OnCitySelectedListener() {
            @Override
            public void onCitySelected(String letter) {
                // layoutManager is the left grid's manager, so a letter tapped in the index
                // scrolls the grid, not the index.
                scrollToCity(layoutManager, letter);
            }
        });
        rightAdapter.setData(cityInfos);
        rightRecycler.setAdapter(rightAdapter);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the SDK offline-map object created in onCreate.
        offlineMap.destroy();
    }

    @Override
    public void onGetOfflineMapState(int eType, int state) {
        switch (eType) {
            case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
                // For download updates, state holds the city id; its current update info goes to
                // the left adapter. Other event types are ignored.
                MKOLUpdateElement updateElement = offlineMap.getUpdateInfo(state);
                leftAdapter.onDownloadProgress(updateElement);
            }
            break;
        }
    }
}
