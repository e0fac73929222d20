/*
 * Keeps at most one non-cancelable loading dialog for the whole app in a static field.
 * showProgressDialog creates it only when none is held, and closeProgressDialog dismisses it and
 * forgets it.
 */
package com.dramenix.dragonmap.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.dramenix.dragonmap.R;

/**
 * 加载进度对话框
 */
public class MapProgressDialog extends Dialog {
    /**
     * Shared by all callers. It is set to null on close, on cancel, or when its owner activity is
     * found destroyed.
     */
    private static MapProgressDialog mProDialog;

    public MapProgressDialog(Context context) {
        super(context, R.style.ProgressDialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.inflate_dialog_progress, null, false);
        setContentView(view);
        setCancelable(false);
    }

    /**
     * 显示加载动画,全局锁
     *
     * @param activity 当前activity
     */
    public static void showProgressDialog(Activity activity) {
        showProgressDialog(activity, null);
    }

    public static void showProgressDialog(Activity activity, DialogInterface.OnCancelListener onCanceledListener) {
        try {
            // Drops a dialog whose activity was destroyed, so a new one can be made for the
            // current activity.
            if (mProDialog != null && mProDialog.getOwnerActivity() != null && mProDialog.getOwnerActivity().isDestroyed()) {
                mProDialog = null;
            }
            // While a dialog is held, this call does nothing and its listener is ignored.
            if (mProDialog == null && activity != null && !activity.isDestroyed()) {
                mProDialog = new MapProgressDialog(activity);
                mProDialog.setOwnerActivity(activity);
                // The constructor turns off the back key and outside touches, so this runs only on
                // an explicit cancel().
                mProDialog.setOnCancelListener(dialog -> {
                    mProDialog = null;
                    if (onCanceledListener != null) {
                        onCanceledListener.onCancel(dialog);
                    }
                });
                mProDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 关闭加载动画，全局锁
     */
    public static void closeProgressDialog() {
        try {
            if (mProDialog != null) {
                mProDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when dismiss throws.
        mProDialog = null;
    }
}
