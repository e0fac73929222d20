/*
 * Keeps at most one loading dialog for the whole app in a static field. showLoadingInternal
 * creates one only when none exists and the activity is alive, dropping an instance whose owner
 * activity was destroyed. dismissLoading and cancelling both clear the field, so the next
 * showLoading can create a new dialog.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.dramenix.dragonmap.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(@NonNull Context context, boolean canceledOnTouchOutside) {
        super(context, R.style.CustomProgressDialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_fragment_loading, null, false);
        setContentView(view);
        // The flag is passed to setCancelable, so it decides whether back can cancel. showLoading
        // passes false, so only callers of showLoadingInternal with true get cancel callbacks.
        setCancelable(canceledOnTouchOutside);
    }

    private static LoadingDialog sInstance;

    /**
     * The field is cleared even if dismiss throws, so a failed dismiss does not block later
     * loading dialogs.
     */
    public static void dismissLoading() {
        try {
            if (sInstance != null) {
                sInstance.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sInstance = null;
    }

    public static void showLoading(final Activity context) {
        showLoading(context, null);
    }

    public static void showLoading(final Activity context, final DialogInterface.OnCancelListener listener) {
       showLoadingInternal(context, false, listener);
    }

    /**
     * Clears the instance before forwarding, so a listener that calls showLoading gets a new
     * dialog.
     */
    private static void onLoadingCancelled(DialogInterface.OnCancelListener listener, DialogInterface dialog) {
        sInstance = null;
        if (listener != null) listener.onCancel(dialog);
    }

    public static void showLoadingInternal(final Activity context, boolean canceledOnTouchOutside, DialogInterface.OnCancelListener listener) {
        try {
            // An instance whose owner activity was destroyed is discarded without dismissing, so a
            // loading dialog can still be shown on the new activity.
            if (sInstance != null && sInstance.getOwnerActivity() != null && sInstance.getOwnerActivity().isDestroyed()) {
                sInstance = null;
            }
            // Only one dialog at a time: a call while one is showing does nothing, and one
            // dismissLoading closes it for every caller.
            if (sInstance == null && context !=null && !context.isDestroyed()) {
                sInstance = new LoadingDialog(context, canceledOnTouchOutside);
                sInstance.setOwnerActivity(context);
                sInstance.setOnCancelListener(dialog -> onLoadingCancelled(listener, dialog));
                sInstance.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
