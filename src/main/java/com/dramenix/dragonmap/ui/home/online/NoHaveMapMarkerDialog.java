/*
 * Shows a one-time explanatory dialog when marker display is switched on and there are no markers.
 * A SharedPreferences flag under Constant.KEY_ONLINE_MAP_MARKER records that it has appeared.
 * createAndShow checks and sets the flag, then builds a new instance and calls initDialog before
 * show.
 */
package com.dramenix.dragonmap.ui.home.online;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.Constant;
import app.support.AppUtils;
import com.dramenix.dragonmap.util.base.SharedPreferencesUtil;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;

public class NoHaveMapMarkerDialog {
    private MaterialDialog mMaterialDialog;
    private View mRootView;

    /**
     * The flag is set before the dialog is built, so the dialog is attempted at most once, even if
     * building or showing it fails.
     */
    public static void createAndShow(Activity context) {
        boolean isShowed = SharedPreferencesUtil.getParams(
                App.getInstance(),
                Constant.KEY_ONLINE_MAP_MARKER,
                false
        );
        // A stored true ends the call here, so later calls never build a dialog.
        if(isShowed) {
            return;
        }
        SharedPreferencesUtil.putParams(
                App.getInstance(),
                Constant.KEY_ONLINE_MAP_MARKER,
                true
        );

        NoHaveMapMarkerDialog dialog = new NoHaveMapMarkerDialog();
        dialog.initDialog(context);
        dialog.show();
    }

    private void show() {
        mMaterialDialog.show();
    }

    private void initDialog(Activity context) {
        AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_ONLINE_MAP, AnalyzeUtil.KEY_ACTION, "no_have_marker_dlg_show");

        // A new instance always reaches here with no view yet, so the layout is inflated on every
        // call.
        if (null == mRootView) {
            mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_vip_show, null);
            Button ok = (Button) mRootView.findViewById(R.id.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog from the layout's own OK button.
                    mMaterialDialog.dismiss();
                }
            });
            TextView contentTv = (TextView) mRootView.findViewById(R.id.content);
            // The font tags colour two phrases of the message orange through Html.fromHtml spans.
            contentTv.setText(
                    Html.fromHtml(
                            "启奏皇上，此按钮是控制图上的<font color='#fd9003'>打卡点</font>的显示或隐藏，" +
                                    "您可以<font color='#fd9003'>长按地图上的任意位置</font>，创建第一个打卡点。")
            );
        }
        mMaterialDialog = new MaterialDialog.Builder(context)
                .customView(mRootView, false)
                .build();
        // Tapping outside the dialog also closes it.
        mMaterialDialog.setCanceledOnTouchOutside(true);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(AppUtils.dp2px(context, 13));
        gradientDrawable.setColor(Color.WHITE);
        // Rounded white background with a 13dp corner radius.
        mMaterialDialog.getWindow().setBackgroundDrawable(gradientDrawable);
    }

}
