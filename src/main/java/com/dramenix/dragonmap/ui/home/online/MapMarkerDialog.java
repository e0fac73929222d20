/*
 * Shows the create/edit form for a map marker in a MaterialDialog built around a custom layout.
 * show inflates the form, keeps the two EditTexts in instance fields and sends the OK button to a
 * SingleButtonCallback. The static helpers each make a fresh instance, call show, and then read
 * those fields inside their callback. Create validates the input and hands a new MapMarker to an
 * OnCreateMarkListener. Edit changes the given marker in place and saves it through MarkDao.
 */
package com.dramenix.dragonmap.ui.home.online;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import app.storage.MarkDao;
import com.dramenix.dragonmap.model.online.MapMarker;
import app.support.AppUtils;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;
import app.map.ToastHelper;

public class MapMarkerDialog {

    /**
     * Assigned near the end of show. The button lambdas read this field at click time, so they see
     * the built dialog.
     */
    private MaterialDialog mDialog;
    private EditText       titleEt;
    private EditText       descEt;

    /**
     * The title also picks the dialog heading: an empty title gives the create heading, and any
     * other title gives the update heading.
     */
    public void show(Context context,
                     double longitude,
                     double latitude,
                     String title,
                     String desc,
                     @NonNull
                             MaterialDialog.SingleButtonCallback callback) {
        ViewGroup root =
                (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_create_map_marker, null);
        titleEt = root.findViewById(R.id.title_et);
        descEt = root.findViewById(R.id.desc_et);
        TextView jdTv = root.findViewById(R.id.jd_tv);
        TextView wdTv = root.findViewById(R.id.wd_tv);
        // Coordinates are shown exactly as String.valueOf prints them. For example, 116.404
        // becomes "116.404" inserted into the format string.
        jdTv.setText(context.getString(R.string.dialog_create_map_marker_jd, String.valueOf(longitude)));
        wdTv.setText(context.getString(R.string.dialog_create_map_marker_wd, String.valueOf(latitude)));
        titleEt.setText(title);
        descEt.setText(desc);

        // 确定和取消按钮
        root.findViewById(R.id.cancel_btn).setOnClickListener(v -> mDialog.dismiss());
        // The layout's own OK button stands in for the dialog's positive action, so the callback
        // always receives DialogAction.POSITIVE.
        root.findViewById(R.id.ok_btn).setOnClickListener(v -> callback.onClick(mDialog, DialogAction.POSITIVE));

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.theme(Theme.LIGHT);
        builder.titleColor(Color.BLACK);
        builder.title(TextUtils.isEmpty(title) ? R.string.dialog_create_map_marker : R.string.dialog_update_map_marker);
        builder.customView(root, false);
        // With auto-dismiss off, the dialog closes only when a callback or the cancel button calls
        // dismiss. This is what lets validation keep it open.
        builder.autoDismiss(false);
        builder.dividerColor(Color.WHITE);
        mDialog = builder.build();

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(AppUtils.dp2px(context, 6));
        gradientDrawable.setColor(Color.WHITE);
        // Replaces the window background with a white shape with 6dp rounded corners.
        mDialog.getWindow().setBackgroundDrawable(gradientDrawable);

        mDialog.show();
    }

    /**
     * Opens an empty form for the given coordinates. The marker is built only when both fields are
     * filled.
     */
    public static void showForCreate(Context context,
                                     double longitude,
                                     double latitude,
                                     OnCreateMarkListener listener) {
        MapMarkerDialog mapMarkerDialog = new MapMarkerDialog();
        mapMarkerDialog.show(
                context,
                longitude,
                latitude,
                "",
                "",
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        String title = mapMarkerDialog.titleEt.getText().toString();
                        String desc = mapMarkerDialog.descEt.getText().toString();

                        if (TextUtils.isEmpty(title)) {
                            // The field's hint text is reused as the error toast, and the dialog
                            // stays open.
                            ToastHelper.makeText(App.getInstance(), mapMarkerDialog.titleEt.getHint(), Toast.LENGTH_SHORT)
                                      .show();
                            return;
                        }
                        if (TextUtils.isEmpty(desc)) {
                            ToastHelper.makeText(App.getInstance(), mapMarkerDialog.descEt.getHint(), Toast.LENGTH_SHORT)
                                      .show();
                            return;
                        }
                        MapMarker mapMarker = new MapMarker();
                        mapMarker.setTitle(title);
                        mapMarker.setDesc(desc);
                        mapMarker.setLongitude(longitude);
                        mapMarker.setLatitude(latitude);
                        // The time is captured at confirmation, not when the dialog opened.
                        mapMarker.setTime(System.currentTimeMillis());
                        // The id is the same millisecond time as a decimal string. For example,
                        // time 1234567 gives id "1234567".
                        mapMarker.setId(String.valueOf(mapMarker.getTime()));
                        // The dialog closes only when the listener reports success.
                        if (listener.onCreated(mapMarker)) {
                            dialog.dismiss();
                        }
                    }
                }
        );

        // Logged after show returns, meaning the dialog has been displayed.
        AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_ONLINE_MAP, AnalyzeUtil.KEY_ACTION, "create_marker_dlg_show");
    }

    /**
     * Pre-fills the form from the marker. Its coordinates are shown but cannot be changed.
     */
    public static void showForEdit(Context context, MapMarker marker) {
        MapMarkerDialog mapMarkerDialog = new MapMarkerDialog();
        mapMarkerDialog.show(
                context,
                marker.getLongitude(),
                marker.getLatitude(),
                marker.getTitle(),
                marker.getDesc(),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        String             title              = mapMarkerDialog.titleEt.getText().toString();
                        String             desc               = mapMarkerDialog.descEt.getText().toString();
                        // If either field is empty, nothing happens: no toast appears and the
                        // dialog stays open.
                        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(desc)) {
                            // Changes the caller's object directly, so any list holding it sees
                            // the new values even before the save.
                            marker.setTitle(title);
                            marker.setDesc(desc);
                            // Dismissed before saving, so a save failure is not shown in the
                            // dialog.
                            dialog.dismiss();
                            // 保存到数据库
                            MarkDao.getInstance(App.getInstance())
                                      .saveMarker(marker);
                            ToastHelper.makeText(
                                    context,
                                    R.string.dialog_update_map_marker_finish,
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    }
                }
        );
    }

    /**
     * Returns true when the new marker was accepted, and only then does the create dialog close.
     */
    public interface OnCreateMarkListener {
        boolean onCreated(MapMarker marker);
    }
}
