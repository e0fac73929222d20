/*
 * Shows a white dialog with rounded corners that previews one map marker: its coordinates, title,
 * description and formatted time. Its edit, delete, share and close buttons all run one handler.
 * tryToShow is the guarded entry point: the static isShowing flag blocks a second preview until
 * the current one is dismissed or fails to show. The handler puts the marker on the clicked view's
 * tag, dismisses the dialog and forwards the view to the caller's listener. The caller can then
 * tell the buttons apart by the view and read the marker from its tag.
 */
package com.dramenix.dragonmap.ui.home.online;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.online.MapMarker;
import app.support.AppUtils;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 预览打卡点弹窗
 */
public class PreviewMapMarkerDialog implements View.OnClickListener {

    private MaterialDialog mDialog;
    /**
     * Static, so it is shared by all instances and allows only one preview at a time. The dismiss
     * listener clears it, as does a failure to show the dialog.
     */
    public static boolean isShowing;

    public void show(final Context context, final MapMarker marker, final View.OnClickListener listener) {
        // Inflated with no parent, so the dialog's custom-view container decides the root's
        // layout.
        ViewGroup vg = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_preview_map_marker, null);

        final TextView descTv = vg.findViewById(R.id.desc_tv);
        final TextView timeTv = vg.findViewById(R.id.time_tv);
        final TextView jdTv = vg.findViewById(R.id.jd_tv);
        final TextView wdTv = vg.findViewById(R.id.wd_tv);
        final TextView titleTv = vg.findViewById(R.id.title_tv);

        jdTv.setText(context.getString(R.string.dialog_create_map_marker_jd, String.valueOf(marker.getLongitude())));
        wdTv.setText(context.getString(R.string.dialog_create_map_marker_wd, String.valueOf(marker.getLatitude())));
        titleTv.setText(marker.getTitle());

        View v = vg.findViewById(R.id.edit_btn);
        // Runs only on a click, after mDialog has been assigned below. The tag is set before
        // forwarding so the listener can read the marker from the view. Any exception is only
        // printed, so a failing listener does not crash the screen.
        View.OnClickListener l = view -> {
            try {
                view.setTag(marker);
                mDialog.dismiss();
                listener.onClick(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
        v.setOnClickListener(l);
        v = vg.findViewById(R.id.del_btn);
        v.setOnClickListener(l);
        v = vg.findViewById(R.id.share_btn);
        v.setOnClickListener(l);
        v = vg.findViewById(R.id.close_btn);
        v.setOnClickListener(l);

        descTv.setText(marker.getDesc());
        // Formatted as year-month-day and 24-hour time in the device's default locale.
        timeTv.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(marker.getTime()));

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.theme(Theme.LIGHT);
        builder.customView(vg, false);
        // The dialog also closes on a touch outside it. Either way the dismiss listener below
        // clears isShowing.
        builder.autoDismiss(true);
        builder.canceledOnTouchOutside(true);
        builder.dividerColor(Color.WHITE);

        mDialog = builder.build();

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(AppUtils.dp2px(context, 6));
        gradientDrawable.setColor(Color.WHITE);
        // The window is restyled after build and before show, giving it a white background with
        // 6dp corners.
        mDialog.getWindow().setBackgroundDrawable(gradientDrawable);
        // Fires on every kind of dismissal, including button clicks, outside touches and back, so
        // the next preview can open.
        mDialog.setOnDismissListener(dialog -> isShowing = false);
        mDialog.show();
    }

    public static void tryToShow(Context context, MapMarker marker, View.OnClickListener listener) {
        // A preview already on screen makes this return silently, so taps on other markers do
        // nothing.
        if (isShowing) {
            return;
        }

        isShowing = true;

        AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_ONLINE_MAP, AnalyzeUtil.KEY_ACTION, "preview_marker_dlg_show");

        try {
            new PreviewMapMarkerDialog().show(context, marker, listener);
        } catch (RuntimeException e) {
            // Clears the flag when showing failed, so later previews are not blocked for good,
            // then rethrows to the caller.
            isShowing = false;
            throw e;
        }
    }

    @Override
    public void onClick(View view) {
    }
}
