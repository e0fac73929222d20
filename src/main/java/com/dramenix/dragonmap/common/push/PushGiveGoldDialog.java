/*
 * Shows a dialog with an HTML message about a gold reward; pressing OK opens TipReceiveCoinDialog
 * with the gold amount and closes this dialog. createAndShow builds a new instance on each call,
 * inflates the custom layout, wraps it in a MaterialDialog and gives its window a white background
 * with 13dp rounded corners.
 */
package com.dramenix.dragonmap.common.push;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.widget.TipReceiveCoinDialog;

import app.support.AppUtils;

/**
 * 给金币的提示弹窗
 */

public class PushGiveGoldDialog {

    private MaterialDialog mMaterialDialog;
    private View mRootView;

    public static void createAndShow(Activity activity, String message, int gold) {
        PushGiveGoldDialog goldDialog = new PushGiveGoldDialog();
        goldDialog.initDialog(activity, message, gold);
        goldDialog.show();
    }

    private void show() {
        mMaterialDialog.show();
    }

    private void initDialog(final Activity activity, String message, int gold) {
        if (mRootView == null) {
            mRootView = LayoutInflater.from(activity).inflate(R.layout.dialog_push_give_gold, null);
            TextView content = mRootView.findViewById(R.id.content);
            content.setText(Html.fromHtml(message));
            Button ok = mRootView.findViewById(R.id.ok);
            // The lambda reads mMaterialDialog when clicked, not when created, so it sees the
            // dialog that is built below.
            ok.setOnClickListener(v -> {
                TipReceiveCoinDialog.newInstance(AppUtils.getActivityFromView(v), gold, false).show();
                mMaterialDialog.dismiss();
            });
        }

        mMaterialDialog = new MaterialDialog.Builder(activity)
                .customView(mRootView, false)
                .build();
        // Touching outside and pressing back are both disabled, which leaves OK as the only way to
        // close the dialog.
        mMaterialDialog.setCanceledOnTouchOutside(false);
        mMaterialDialog.setCancelable(false);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AppUtils.dp2px(activity, 13f));
        drawable.setColor(Color.WHITE);
        mMaterialDialog.getWindow().setBackgroundDrawable(drawable);
    }
}
