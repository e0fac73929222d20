/*
 * Uploads a user's chosen maps, and then the local map list file, to the server one request at a
 * time, while a progress dialog shows how far it has got. start builds the dialog and then either
 * waits for the upload button or, with no maps, begins at once. startUpload turns the maps into an
 * ordered item list, and uploadFrom walks that list recursively: each request's callback moves to
 * the UI thread and calls uploadFrom for the next index. The dialog buttons and the network
 * callbacks share the uploading flag, the cancelled flag and the dialog, so after a cancel the
 * later callbacks leave the cleared dialog alone.
 */
package com.dramenix.dragonmap.ui.discover.my;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.my.MyMap;
import com.dramenix.dragonmap.util.base.HttpHelper;
import com.dramenix.dragonmap.util.base.NetworkUtils;
import com.dramenix.dragonmap.util.base.StringUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import app.map.ToastHelper;

import app.support.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Uploads the given maps (thumbnail and image of each, then the local map list file) one after another,
 * showing the progress in a dialog.
 */
public class MyMapUploader implements MaterialDialog.SingleButtonCallback {
    /**
     * True while a pass over the items is running, so repeated taps cannot start a second pass; it
     * is cleared on failure so the retry button can start again.
     */
    private boolean uploading;
    private MaterialDialog progressDialog;
    /**
     * Set by the cancel button and never reset; every network callback checks it first, because
     * onUploadFinished has already set the dialog to null.
     */
    private boolean cancelled;
    private Activity activity;
    private UploadCallback callback;
    private List<MyMap> maps;

    /**
     * Uploads the items from index onward, one request in flight at a time, because only a success
     * callback calls this again with index + 1. Reaching the end reports success unless the user
     * cancelled.
     */
    private void uploadFrom(final int index, final List<UploadItem> items) {
        if (index >= items.size()) {
            if (cancelled)
                return;
            else
                onUploadFinished(true);
            return;
        }
        final UploadItem uploadItem = items.get(index);
        // A map item whose thumbnail or URL is already set succeeded in an earlier pass, so a
        // retry skips it with no request and no progress update.
        if (uploadItem.hasContent()) {
            uploadFrom(index + 1, items);
            return;
        }
        File file = uploadItem.getFile();
        // Only the last item (the map list file) is sent with the "mymap_online" tag
        HttpHelper.uploadFile(file, index == items.size() - 1 ? "mymap_online" : null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (cancelled)
                    return;
                // OkHttp runs these callbacks on a worker thread, so the dialog and toast changes
                // are posted to the UI thread.
                activity.runOnUiThread(this::showFailure);
            }

            private void showFailure() {
                // Clearing the flag and relabelling the positive button turns it into a retry
                // button; pressing it runs startUpload again from index 0, which skips whatever
                // already succeeded.
                uploading = false;
                progressDialog.setActionButton(DialogAction.POSITIVE, R.string.text_retry_upload);
                ToastHelper.makeText(App.getInstance(), "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
                if (cancelled)
                    return;
                activity.runOnUiThread(() -> handleResponse(response, index, uploadItem, items));
            }

            private void handleResponse(Response response, int index, UploadItem item, List<UploadItem> items) {
                if (cancelled)
                    return;
                // Progress is set to index + 1, so skipped items are counted once a later item
                // succeeds: with items [t0, i0, t1, i1, list] and t0 already set, a successful i0
                // moves progress to 2.
                if (response.code() == 200) {
                    progressDialog.setProgress(index + 1);
                    progressDialog.setActionButton(DialogAction.POSITIVE, "上传中");
                    // After makeImage, the next step is chosen: with 5 items and index 3,
                    // restHaveContent(4) checks nothing and returns true, so the list is saved
                    // before its file is sent; with index 1 and t1 still empty, it returns false
                    // and uploading moves on to index 2.
                    item.makeImage();
                    // After the last pending map item, save the map list before uploading its file
                    if (index < items.size() - 1 && restHaveContent(index + 1, items))
                        MyMapRepository.getInstance().saveAsync(saved -> continueFrom(index, items, saved));
                    else uploadFrom(index + 1, items);
                } else {
                    // A non-200 status leaves the same retry state as a network failure, only with
                    // a different message.
                    uploading = false;
                    progressDialog.setActionButton(DialogAction.POSITIVE, R.string.text_retry_upload);
                    ToastHelper.makeText(App.getInstance(), "上传失败，请联系管理员", Toast.LENGTH_SHORT).show();
                }
            }

            // The saved flag is not read, so the list file is uploaded after the save callback
            // whether or not the save succeeded.
            private void continueFrom(int index, List<UploadItem> items, boolean saved) {
                uploadFrom(index + 1, items);
            }
        });
    }

    /**
     * Returns true when every map item from the index from up to, but not including, the final
     * list-file item already has content. The list item is left out because its hasContent is
     * always false, and an empty range returns true.
     */
    private boolean restHaveContent(int from, List<UploadItem> items) {
        for (int j = from; j < items.size() - 1; j++)
            if (!items.get(j).hasContent())
                return false;
        return true;
    }

    /**
     * Builds the dialog but does not show it. The message shows the map count and the summed file
     * sizes run through formatFileSize, and the progress maximum of 100 is replaced by the item
     * count in startUpload.
     */
    private void showProgressDialog(Activity activity) {
        long total = 0;
        for (MyMap m : maps)
            total = total + m.getSize();
        int count = maps.size();
        String size = StringUtils.formatFileSize(total);
        // autoDismiss(false) keeps the dialog open when a button is pressed, so the positive
        // button can be relabelled and used again for a retry; both buttons are routed to onClick.
        progressDialog = new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .title("数据上传")
                .content(Html.fromHtml("本次将会上传<font color='#fd9003'>" + count + "</font>张地图，" + "共计<font color='#fd9003'>" + size + "</font>，请保证网络通畅。"
                )).progress(false, 100)
                .positiveText("上传")
                .negativeText(R.string.cancel)
                .autoDismiss(false)
                .cancelable(false)
                .onPositive(this)
                .onNegative(this)
                .build();
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(AppUtils.dp2px(activity, 7));
        bg.setColor(Color.WHITE);
        progressDialog.getWindow().setBackgroundDrawable(bg);
    }

    /**
     * With at least one map, the dialog is shown and nothing uploads until its positive button is
     * pressed. With an empty list, the upload starts at once, sends only the list file, and the
     * dialog is never shown.
     */
    public static MyMapUploader start(Activity activity, List<MyMap> maps, UploadCallback callback) {
        MyMapUploader uploader = new MyMapUploader();
        uploader.callback = callback;
        uploader.maps = maps;
        uploader.activity = activity;
        uploader.showProgressDialog(activity);
        if (maps.size() > 0)
            uploader.showDialog();
        else
            uploader.startUpload();
        return uploader;
    }

    private void startUpload() {
        // With no network, only the toast appears and uploading stays false, so the user can
        // simply press the button again.
        if (NetworkUtils.isNetworkBlocked() || !NetworkUtils.isNetworkAvailable(App.getInstance())) {
            ToastHelper.makeText(App.getInstance(), R.string.error_no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        if (uploading)
            return;
        uploading = true;
        progressDialog.setActionButton(DialogAction.POSITIVE, "请稍后");
        progressDialog.setCancelable(false);
        // The order must be thumbnail, then image for each map, then the list file last. The tag
        // check and the save check depend on it. For 2 maps: [t0, i0, t1, i1, list].
        List<UploadItem> items = new ArrayList<>();
        for (int i = 0; i < maps.size(); i++) {
            items.add(new UploadItem(maps.get(i), true));
            items.add(new UploadItem(maps.get(i), false));
        }
        items.add(new UploadItem(MyMapRepository.getLocalMapsFile().getAbsolutePath()));
        // For n maps the list holds 2n + 1 items, and that count becomes the progress maximum.
        int max = items.size();
        progressDialog.setMaxProgress(max);
        uploadFrom(0, items);
    }

    private void showDialog() {
        if (null != progressDialog) {
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        switch (which) {
            case POSITIVE: {
                startUpload();
                break;
            }
            case NEGATIVE: {
                cancelled = true;
                onUploadFinished(false);
                break;
            }
        }
    }

    /**
     * Shared end point for success and for cancel. Any exception from dismiss is printed and
     * ignored so the callback still runs, and only after the callback is the dialog reference
     * cleared.
     */
    private void onUploadFinished(boolean success) {
        if (null != progressDialog) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        uploading = false;
        if (null != callback)
            callback.onFinished(success);
        progressDialog = null;
    }

    public interface UploadCallback {
        void onFinished(boolean success);
    }

    /**
     * One upload unit: either the thumbnail or the image file of a map, or a file given by path
     * with no map.
     */
    private class UploadItem {
        private String path;
        private boolean thumbnail;
        private MyMap map;

        public UploadItem(MyMap map, boolean thumbnail) {
            this.map = map;
            this.thumbnail = thumbnail;
        }

        public UploadItem(String path) {
            this.path = path;
        }

        public File getFile() {
            if (null != map)
                return thumbnail ? map.getThumbLocalStorageFile() : map.getLocalStorageFile();
            return new File(path);
        }

        /**
         * A map item has content when its matching thumbnail or URL string is non-empty; a path
         * item never has content, so it is uploaded on every pass.
         */
        public boolean hasContent() {
            if (null != map)
                return thumbnail ? !TextUtils.isEmpty(map.getThumbnail()) : !TextUtils.isEmpty(map.getUrl());
            return false;
        }

        /**
         * A path item has no map, so this does nothing for it.
         */
        public void makeImage() {
            if (null != map) {
                if (thumbnail)
                    map.makeThumbImg();
                else
                    map.makeUrlImg();
            }
        }
    }
}
