/*
 * Shows a confirmation dialog for downloading one MyMap, then downloads the map's URL into its
 * local storage file and shows progress in the same dialog. Callers create it through the static
 * show method. The positive button starts the download when no download is running and the network
 * check passes. The negative button stops any task and closes the dialog. The downloading and
 * cancelled flags are shared by the button handler and the download listener: downloading blocks a
 * second start, and cancelled turns callbacks that arrive late into no-ops. The DownloadCallback
 * gets true on completion and false on cancel. A failed download leaves the dialog open so the
 * user can retry.
 */
package com.dramenix.dragonmap.ui.discover.my;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.my.MyMap;
import com.dramenix.dragonmap.util.base.NetworkUtils;
import com.dramenix.dragonmap.util.base.StringUtils;

import app.support.AppUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import download.DownloadBuilder;
import download.DownloadTask;

public class MapDownloadDialog implements MaterialDialog.SingleButtonCallback {

    /**
     * This one dialog shows both the prompt and the progress bar. It is null again after
     * dismissDialog.
     */
    private MaterialDialog progressDialog;
    private DownloadCallback callback;
    private MyMap map;
    /**
     * True from the start of a download until it fails or the dialog is dismissed.
     */
    private boolean downloading;
    /**
     * Only the negative button sets this, and nothing resets it, so one instance handles a single
     * cancel.
     */
    private boolean cancelled;
    private DownloadTask task;

    /**
     * Closes the dialog, clears the downloading flag and reports the result. An exception from
     * dismiss is logged instead of thrown, so the callback still runs.
     */
    private void dismissDialog(boolean result) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
        downloading = false;
        if (callback != null) {
            callback.onResult(result);
        }
        progressDialog = null;
    }

    private void startDownload() {
        // The button label and non-cancelable state are applied before the guard, so a retry
        // switches the label back from the retry text to the progress text.
        progressDialog.setActionButton(DialogAction.POSITIVE, R.string.mydm_download_progress);
        progressDialog.setCancelable(false);
        if (downloading) {
            return;
        }
        downloading = true;

        // Deletes any earlier or partial copy so each attempt writes a fresh file.
        map.getLocalStorageFile().delete();

        task = DownloadBuilder.getInstance()
                .create(map.getUrl())
                .setPath(map.getLocalStorageFile().getAbsolutePath())
                .setListener(new download.DownloadCallback() {
                    @Override
                    protected void onError(DownloadTask task, Throwable error) {
                        if (cancelled) {
                            return;
                        }
                        // Clearing the flag lets the next positive tap pass the check in onClick
                        // and restart the download.
                        downloading = false;
                        progressDialog.setActionButton(DialogAction.POSITIVE, R.string.mydm_download_retry);
                        Toast.makeText(App.getInstance(), R.string.mydm_download_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onCompleted(DownloadTask task) {
                        if (cancelled) {
                            return;
                        }
                        dismissDialog(true);
                        Toast.makeText(App.getInstance(), R.string.mydm_download_done, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onProgress(DownloadTask task, int currentLength, int totalLength) {
                        if (cancelled) {
                            return;
                        }
                        // Percentage from 0 to 100, matching the maximum passed to progress(false, 100).
                        // For example, 512 of 2048 bytes gives 25.
                        progressDialog.setProgress((int) ((currentLength * 1.0 / totalLength) * 100.0));
                        // Once progress arrives, the positive button shows the mydm_download_drop
                        // label instead of the progress label.
                        progressDialog.setActionButton(DialogAction.POSITIVE, R.string.mydm_download_drop);
                    }
                });
        task.start();
    }

    private void showDialog(Context context) {
        // The title and formatted size are filled into a string resource that goes through
        // Html.fromHtml, so markup in the resource is rendered.
        String message = context.getString(R.string.mydm_download_prompt, map.getTitle(), StringUtils.formatFileSize(map.getSize()));
        progressDialog = new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(R.string.mydm_download_confirm)
                .content(Html.fromHtml("" + message))
                .progress(false, 100)
                .positiveText(R.string.mydm_download_start)
                .negativeText(R.string.mydm_calcellation)
                .autoDismiss(false)
                .cancelable(false)
                .onPositive(this)
                .onNegative(this)
                .build();
        // A white background with corners rounded to 7dp replaces the window's default background.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AppUtils.dp2px(context, 7.0F));
        drawable.setColor(0xFFFFFFFF);
        progressDialog.getWindow().setBackgroundDrawable(drawable);
        progressDialog.show();
    }

    /**
     * The map and callback are set before showDialog, which reads the map's title and size.
     */
    public static MapDownloadDialog show(Context context, MyMap myMap, DownloadCallback callback) {
        MapDownloadDialog dialog = new MapDownloadDialog();
        dialog.callback = callback;
        dialog.map = myMap;
        dialog.showDialog(context);
        return dialog;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        switch (which) {
            case NEGATIVE:
                // Set before dismissDialog so download callbacks still in flight are ignored. A
                // running download is stopped, so no file is left behind.
                cancelled = true;
                if (task != null) {
                    task.cancel();
                }
                dismissDialog(false);
                break;
            case POSITIVE:
                // A tap while a download is running is ignored.
                if (downloading) {
                    return;
                }
                // Without a network the tap does nothing and the dialog stays in its current
                // state.
                if (!NetworkUtils.checkNetwork()) {
                    return;
                }
                startDownload();
                break;
        }
    }

    public interface DownloadCallback {
        void onResult(boolean success);
    }

}
