/*
 * Builds the left-hand offline map list as one flat list of group-title strings and city entries,
 * and runs the per-city download and delete dialogs. refreshData fills the list, and
 * getItemViewType tells titles from cities with instanceof, so binding and holder creation rely on
 * each element being either a String or a BdOfflineMapInfo. Tapping a city row opens a delete
 * confirmation once its progress has reached 100, and otherwise opens a download dialog whose
 * buttons start or pause the city through the shared MKOfflineMap. onDownloadProgress takes
 * progress updates, writes the ratio into the matching entry and the open dialog, and closes that
 * dialog at 100.
 */
package com.dramenix.dragonmap.ui.home.offline;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.baidu.mapapi.NetworkUtil;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.dramenix.dragonmap.App;
import app.support.AppUtils;
import com.dramenix.dragonmap.util.base.StringUtils;
import app.map.ToastHelper;
import com.dramenix.dragonmap.model.online.BdOfflineMapInfo;
import com.dramenix.dragonmap.R;

import java.util.ArrayList;
import java.util.List;

public class OfflineLeftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 分组标题与城市混合的列表
    private List items = new ArrayList();
    private MKOfflineMap offlineMap;
    /**
     * City whose download dialog was opened last; the dialog callbacks and onDownloadProgress both
     * read it, and it changes only when a new download dialog opens.
     */
    private BdOfflineMapInfo currentInfo;
    /**
     * True from a successful start tap until a pause or completion, so a second positive tap in
     * the same dialog does nothing.
     */
    private boolean downloading;
    /**
     * The open download dialog, or null after a pause or completion; progress updates reach it
     * only while it is non-null.
     */
    private MaterialDialog dialog;

    public OfflineLeftAdapter(MKOfflineMap offlineMap) {
        this.offlineMap = offlineMap;
    }

    @Override
    public int getItemViewType(int position) {
        // Cities get view type 9980 and everything else, the group title strings, gets 9981;
        // onCreateViewHolder and onBindViewHolder branch on the same two values.
        return items.get(position) instanceof BdOfflineMapInfo ? 9980 : 9981;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the live list itself, so callers see the changes made by later refreshData calls.
     */
    public List getItems() {
        return items;
    }

    /**
     * 根据分组名查找其位置
     */
    public int findGroupIndex(String name) {
        // Returns 0 when the name is null, the list is empty or no title matches, so a miss looks
        // the same as a match on the first title.
        if (name != null && items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                Object o = items.get(i);
                if (o instanceof String) {
                    if (name.equals(o))
                        return i;
                }
            }
        }
        return 0;
    }

    /**
     * 刷新数据
     */
    public void refreshData(List<BdOfflineMapInfo> list) {
        items.clear();
        // This title always comes first, and the single cities are later inserted at index 1,
        // right after it and ahead of every group.
        items.add("推荐下载");
        List singleCities = new ArrayList();
        for (BdOfflineMapInfo info : list) {
            if (info.childCities == null || info.childCities.size() == 0) {
                // Entries with cityID 1 are left out of the single-city section.
                if (info.cityID != 1) {
                    // 没有下级城市的单一城市
                    singleCities.add(info);
                }
            } else {
                // Each city that has children adds its name as a title and then all its children,
                // so a heading always comes before its members.
                items.add(info.cityName);
                items.addAll(info.childCities);
            }
        }
        // 添加一些单独城市数据项
        items.addAll(1, singleCities);

        // 刷新index
        int index = 0;
        // orderId counts from 0 within each section and restarts at every title string; for
        // example [推荐下载, A, B, G, C] gives A=0, B=1 and C=0.
        for (Object item : items) {
            if (item instanceof String) {
                index = 0;
            } else if (item instanceof BdOfflineMapInfo) {
                ((BdOfflineMapInfo)item).orderId = index++;
            }
        }
    }

    /**
     * 下载进度回调
     */
    public void onDownloadProgress(MKOLUpdateElement element) {
        // Only the first entry with a matching cityID is updated, and the row is not rebound here
        // before completion.
        for (Object item : items) {
            if (!(item instanceof BdOfflineMapInfo)) {
                continue;
            }
            BdOfflineMapInfo info = (BdOfflineMapInfo) item;
            if (info.cityID != element.cityID) {
                continue;
            }
            info.progress = element.ratio;
            break;
        }

        // 刷新弹窗
        if (dialog != null && currentInfo != null && currentInfo.cityID == element.cityID) {
            currentInfo.progress = element.ratio;
            dialog.setProgress(currentInfo.progress);
            dialog.setActionButton(DialogAction.POSITIVE, 2131822478);

            // A ratio of 100 or more counts as finished: the flag clears, the dialog closes and
            // every row rebinds so the new percentage shows.
            if (element.ratio >= 100) {
                downloading = false;
                ToastHelper.makeText(App.getInstance(), "下载完成", Toast.LENGTH_SHORT).show();
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Cleared so that later updates for this city leave the dismissed dialog alone.
                dialog = null;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 弹窗下载确认框
     */
    private void showDownloadDialog(Context context, BdOfflineMapInfo info) {
        // The callback acts through the dialog and currentInfo fields rather than its own
        // parameter, so it always works on the dialog and city opened last.
        MaterialDialog.SingleButtonCallback callback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction which) {
                switch (which) {
                    case POSITIVE:
                        if (downloading) {
                            // 已在下载中
                            return;
                        }
                        if (!NetworkUtil.isNetworkAvailable(context)) {
                            // 网络未连接
                            ToastHelper.makeText(context, 2131820832, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Set before start so that a repeated positive tap returns early.
                        downloading = true;
                        dialog.setActionButton(DialogAction.POSITIVE, 2131822483);
                        dialog.setActionButton(DialogAction.NEGATIVE, "暂停");
                        // 无法取消，只能暂停
                        dialog.setCancelable(false);
                        offlineMap.start(currentInfo.cityID);
                        break;
                    case NEGATIVE:
                        // 暂停下载
                        offlineMap.pause(currentInfo.cityID);
                        // Pause is sent even when nothing has started, so this button also serves
                        // as a plain close; the toast appears only if a download was running.
                        if (downloading) {
                            ToastHelper.makeText(App.getInstance(), "已暂停下载", Toast.LENGTH_SHORT).show();
                        }
                        downloading = false;
                        if (dialog != null) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        dialog = null;
                        notifyDataSetChanged();
                        break;
                }
            }

        };

        // Set before the dialog is built so that the callbacks and onDownloadProgress target this
        // city.
        currentInfo = info;
        String city = info.cityName;
        String size = StringUtils.formatFileSize(info.dataSize);
        String text = context.getString(2131822476, city, size);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.theme(Theme.LIGHT);
        builder.title(2131820964);
        builder.content(Html.fromHtml(text + ""));
        // A determinate bar from 0 to 100, the same range as the ratio values.
        builder.progress(false, 100);
        builder.positiveText(2131820824);
        builder.negativeText(2131820778);
        // With autoDismiss off, button taps leave the dialog open and the callbacks decide when to
        // dismiss it.
        builder.autoDismiss(false);
        builder.canceledOnTouchOutside(false);
        builder.onPositive(callback);
        builder.onNegative(callback);
        dialog = builder.build();

        // A white drawable with a 6dp corner radius replaces the dialog window background.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(AppUtils.dp2px(context, 6.0F));
        shape.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(shape);
        // Shows any progress already recorded, so reopening a paused city starts the bar where it
        // stopped.
        dialog.setProgress(currentInfo.progress);
        dialog.show();
    }

    /**
     * 弹窗删除确认框
     */
    private void showDeleteConfirm(Context context, BdOfflineMapInfo info) {
        // Here the dialog parameter is the delete dialog itself, so the download dialog field is
        // left untouched.
        MaterialDialog.SingleButtonCallback callback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                switch (which) {
                    case POSITIVE:
                        offlineMap.remove(info.cityID);
                        dialog.dismiss();
                        // Resetting progress to 0 clears the percentage label, and the next tap on
                        // this row opens the download dialog again.
                        info.progress = 0;
                        ToastHelper.makeText(App.getInstance(), "删除成功", Toast.LENGTH_SHORT).show();
                        notifyDataSetChanged();
                        break;
                    case NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }

        };

        String city = info.cityName;
        String size = StringUtils.formatFileSize(info.dataSize);
        String text = context.getString(2131822477, city, size);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.theme(Theme.LIGHT);
        builder.title("删除缓存");
        builder.content(Html.fromHtml(text + ""));
        builder.positiveText("删除");
        builder.negativeText(2131820778);
        builder.autoDismiss(false);
        builder.canceledOnTouchOutside(false);
        builder.onPositive(callback);
        builder.onNegative(callback);
        MaterialDialog deleteDialog = builder.build();

        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(AppUtils.dp2px(context, 6.0F));
        shape.setColor(Color.WHITE);
        deleteDialog.getWindow().setBackgroundDrawable(shape);
        deleteDialog.show();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 9980) {
            BdOfflineMapInfo info = (BdOfflineMapInfo) items.get(position);
            CityViewHolder viewHolder = (CityViewHolder) holder;
            viewHolder.titleView.setText(info.cityName);
            viewHolder.sizeView.setText(StringUtils.formatFileSize(info.dataSize));
            // Zero progress shows an empty label rather than 0%.
            if (info.progress > 0) {
                viewHolder.progressView.setText(info.progress + "%");
            } else {
                viewHolder.progressView.setText("");
            }
            // The entry is stored as the tag so that the click handler reads the city bound most
            // recently.
            viewHolder.itemView.setTag(info);

        } else if (type == 9981) {
            String title = (String) items.get(position);
            TitleViewHolder viewHolder = (TitleViewHolder) holder;
            viewHolder.titleView.setText(title);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 9980) {
            return new CityViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(2131493103, parent, false));
        } else if (viewType == 9981) {
            return new TitleViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(2131493094, parent, false));
        }
        return null;
    }

    private class CityViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, sizeView, progressView;

        public CityViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            sizeView = itemView.findViewById(R.id.size);
            progressView = itemView.findViewById(R.id.progress);
            // The listener is attached once per holder and reads the tag on each click, so a
            // recycled holder acts on its current city.
            itemView.setOnClickListener(v -> onItemClick(itemView ,v));
        }

        private void onItemClick(View container, View v) {
            BdOfflineMapInfo info = (BdOfflineMapInfo) container.getTag();
            // Progress of 100 or more means the city is downloaded, so the tap offers deletion
            // instead of a download.
            if (info.progress >= 100) {
                // 弹出删除
                showDeleteConfirm(container.getContext(), info);
            } else {
                // 弹窗确定-取消
                showDownloadDialog(container.getContext(), (BdOfflineMapInfo) container.getTag());
            }
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }
    }
}
