/*
 * A dialog button callback that opens the paid-membership dialog from the given activity, with
 * "earth_hd" as its source tag.
 */
package com.dramenix.dragonmap.ui.online;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.dialog2.GetMoneyDialog;

/**
 * "开通会员" of the HD earth map dialog: opens the VIP store.
 */
public class OpenVipCallback implements MaterialDialog.SingleButtonCallback {
    private final Activity activity;

    public OpenVipCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        // Neither the dialog nor the pressed action is read, so every press makes the same call.
        GetMoneyDialog.showDialog(activity, "earth_hd");
    }
}
