/*
 * Shows a VIP information dialog built from a custom layout whose OK button dismisses it.
 * createAndShow makes a new instance, initDialog inflates the view and configures the
 * MaterialDialog, then show displays it. show depends on initDialog having run first, since the
 * dialog is null until then.
 */
package com.dramenix.dragonmap.ui.home;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dramenix.dragonmap.R;
import app.support.AppUtils;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;

public class HomeVipShowDialog {
    private MaterialDialog mMaterialDialog;
    private View mRootView;

    /**
     * Each call creates a new instance, so the layout is inflated again every time.
     */
    public static void createAndShow(Activity activity) {
        HomeVipShowDialog dialog = new HomeVipShowDialog();
        dialog.initDialog(activity);
        dialog.show();
    }

    private void show() {
        mMaterialDialog.show();
    }

    private void initDialog(Activity activity) {
        if (mRootView == null) {
            mRootView = LayoutInflater.from(activity).inflate(R.layout.dialog_vip_show, null);
            Button ok = (Button) mRootView.findViewById(R.id.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMaterialDialog.dismiss();
                }
            });
        }
        // The custom view is not wrapped in a scroll view, and a tap outside the dialog closes it.
        mMaterialDialog = new MaterialDialog
                .Builder(activity)
                .customView(mRootView, false)
                .build();
        mMaterialDialog.setCanceledOnTouchOutside(true);

        // A white background with 13dp corners replaces the window's default background.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(AppUtils.dp2px(activity, 13));
        gradientDrawable.setColor(Color.WHITE);
        mMaterialDialog.getWindow().setBackgroundDrawable(gradientDrawable);
        // The show event is logged while the dialog is being built, before it is displayed.
        AnalyzeUtil.sendEvent(AnalyzeUtil.DIALOG_VIP_SHOW, AnalyzeUtil.KEY_ACTION, "show");
    }
}
