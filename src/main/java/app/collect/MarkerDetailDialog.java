/*
 * Shows a bottom sheet with one saved marker's title, description, time and coordinates, and
 * routes its buttons. showMarkerDetail builds a fresh instance per call. show2 stores the Dialog
 * in the field that the click handlers later dismiss. Three action views hand the marker to the
 * caller's listener through the view's tag. The delete view instead opens a confirmation that
 * removes the marker through CollectManager and announces the change on EventBus.
 */
package app.collect;

import app.support.AppUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import event.MapCollectVisibleEvent;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.online.MapMarker;
import com.dramenix.dragonmap.util.base.StringUtils;

import app.core.LocationHelper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import app.dialog2.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

import app.map.ToastHelper;

/**
 * 收藏点详情弹框
 */
public class MarkerDetailDialog implements View.OnClickListener {

    /**
     * Assigned in show2. performClick and showDeleteConfirm are reached only from views that show2
     * wires up, so the field is set by then.
     */
    private Dialog dialog;

    /**
     * The confirmation runs a full delete through CollectManager.removeMarkers. Its completion
     * callback arrives on the main thread after the database delete.
     */
    private void showDeleteConfirm(View v, MapMarker mapMarker) {
        Activity activity = AppUtils.getActivityFromView(v);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.theme(Theme.LIGHT);
        builder.title("删除");
        builder.content("确定要彻底删除这个收藏点吗？");
        builder.positiveText(2131820848);
        builder.negativeText(2131820614);
        builder.onPositive((dialog1, which) -> {
            LoadingDialog.showLoading(activity);
            CollectManager.getInstance().removeMarkers(true, Arrays.asList(mapMarker), () -> {
                LoadingDialog.dismissLoading();
                // Carries the deleted marker's category so listeners can refresh that category's
                // markers.
                EventBus.getDefault().post(new MapCollectVisibleEvent(mapMarker.getCategory()));
                ToastHelper.makeText(App.getInstance(), "操作完毕", Toast.LENGTH_SHORT).show();
                // Closes the detail sheet held in the field, not the confirmation dialog, which is
                // dialog1.
                dialog.dismiss();
            });
        });
        builder.cancelable(true);
        MaterialDialog confirmDialog = builder.build();
        // Replaces the window background with a white shape with 7dp rounded corners.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(AppUtils.dp2px(App.getInstance(), 7));
        gradientDrawable.setColor(Color.WHITE);
        confirmDialog.getWindow().setBackgroundDrawable(gradientDrawable);
        confirmDialog.show();
    }

    /**
     * The marker is put in the view's tag before forwarding. The listener reads it with getTag and
     * tells the action apart by the view's id. The sheet is dismissed first, and anything the
     * listener throws is caught and printed.
     */
    private void performClick(MapMarker mapMarker, View.OnClickListener listener, View view) {
        try {
            view.setTag(mapMarker);
            dialog.dismiss();
            listener.onClick(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null marker shows nothing.
     */
    public static void showMarkerDetail(Context context, MapMarker mapMarker, View.OnClickListener listener) {
        if (mapMarker == null) {
            return;
        }
        MarkerDetailDialog dialog = new MarkerDetailDialog();
        dialog.show2(context, mapMarker, listener);
    }

    public void show2(Context context, MapMarker mapMarker, View.OnClickListener listener) {
        ViewGroup dialogView = (ViewGroup) LayoutInflater.from(context).inflate(2131492959, null);
        TextView tvDesc = dialogView.findViewById(R.id.tvDesc);
        TextView tvTime = dialogView.findViewById(R.id.tvTime);
        TextView tvLongitude = dialogView.findViewById(R.id.tvLongitude);
        TextView tvDelete = dialogView.findViewById(R.id.tvDelete);
        TextView tvLatitude = dialogView.findViewById(R.id.tvLatitude);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvLongitude.setText(context.getString(2131820629, LocationHelper.formatDms(mapMarker.getLongitude())));
        tvLatitude.setText(context.getString(2131820631, LocationHelper.formatDms(mapMarker.getLatitude())));
        tvTitle.setText(mapMarker.getTitle());
        View.OnClickListener clickListener = (v) -> {
            performClick(mapMarker, listener, v);
        };
        dialogView.findViewById(R.id.tvBaiduMap).setOnClickListener(clickListener);
        dialogView.findViewById(R.id.dialog_menu_edit).setOnClickListener(clickListener);
        dialogView.findViewById(R.id.dialog_menu_share).setOnClickListener(clickListener);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirm(v, mapMarker);
            }
        });
        // Falls back to placeholder text when the description is null or empty.
        tvDesc.setText(StringUtils.isEmptyOrNull(mapMarker.getDesc()) ? "暂无描述" : mapMarker.getDesc());
        tvTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(mapMarker.getTime()));
        dialog = new Dialog(context, 2131886440);
        //设置对话框布局
        dialog.setContentView(dialogView);
        //设置对话框宽度为屏幕宽度
        ViewGroup.LayoutParams layoutParams = dialogView.getLayoutParams();
        // Layout params are read only after setContentView, because a view inflated with a null
        // parent has none until it is attached.
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        dialogView.setLayoutParams(layoutParams);
        //触摸对话框外部是否取消对话框
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    @Override
    public void onClick(View v) {

    }
}
