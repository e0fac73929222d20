/*
 * OkHttp callback for the sync request that MyMapFragment.upload starts. It compares the local map
 * list with the online list read from the file at MyMapRepository.getOnlineMapsFile(). In upload
 * mode it deletes online entries that are gone locally, both id and thumb name, and uploads local
 * maps that lack a URL through MyMapUploader, which reports to UploadDoneListener. In download
 * mode it deletes local files missing online and replaces the local list with the online one. It
 * runs on OkHttp's thread, posts UI steps through rootView.post, and each posted outcome dismisses
 * the loading dialog.
 */
package com.dramenix.dragonmap.ui.discover.my;

import android.text.TextUtils;
import android.widget.Toast;

import app.dialog2.LoadingDialog;
import app.map.ToastHelper;
import app.util.file.StreamUtils;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.my.MyMap;
import com.dramenix.dragonmap.util.base.GsonUtil;
import com.dramenix.dragonmap.util.base.HttpHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class MapSyncCallback implements Callback {

    /**
     * Also read by UploadDoneListener through its callback field to refresh the sync-time row.
     */
    final MyMapFragment fragment;
    /**
     * True for upload and false for download; selects the branch taken in onResponse.
     */
    final boolean upload;

    MapSyncCallback(MyMapFragment fragment, boolean upload) {
        this.fragment = fragment;
        this.upload = upload;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Called on the network thread, so the toast and the dialog dismissal are posted to the UI
        // thread.
        fragment.rootView.post(() -> showDownloadFailed());
    }

    private static void showDownloadFailed() {
        ToastHelper.makeText(App.getInstance(), R.string.network_error, Toast.LENGTH_SHORT).show();
        LoadingDialog.dismissLoading();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // After closing, only the status code is used; the map list itself is read from the online
        // maps file.
        response.close();
        if (upload) {
            Map<String, MyMap> localMaps = toMap(
                    MyMapRepository.getInstance().getMapsOrEmpty());
            List<MyMap> onlineMaps = new ArrayList<MyMap>();
            // A non-200 status or data that fails to parse leaves the online list empty, so
            // nothing is deleted remotely and every local map without a URL is uploaded.
            if (response.code() == 200) {
                try {
                    onlineMaps.addAll(GsonUtil.fromJson(
                            StreamUtils.readString(new FileInputStream(
                                    MyMapRepository.getOnlineMapsFile()), "UTF-8"),
                            new LocalMapListType(MapSyncCallback.this).getType()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Map<String, MyMap> onlineMapMap = toMap(onlineMaps);
            List<String> deletedIds = new ArrayList<>();
            List<MyMap> docIds = new ArrayList<>();
            // Example: online ids a and b with local id a only, so b's id and thumb name are
            // queued for deletion.
            for (Map.Entry<String, MyMap> entry : onlineMapMap.entrySet()) {
                if (!localMaps.containsKey(entry.getKey())) {
                    deletedIds.add(entry.getValue().getId());
                    deletedIds.add(entry.getValue().getThumbName());
                }
            }
            for (Map.Entry<String, MyMap> entry : localMaps.entrySet()) {
                MyMap map = entry.getValue();
                // Folders are never uploaded, and a map that already has a URL counts as online.
                if (!map.isDir() && TextUtils.isEmpty(map.getUrl())) {
                    docIds.add(map);
                }
            }
            fragment.rootView.post(() -> startUpload(docIds));
            if (deletedIds.size() > 0) {
                HttpHelper.deleteFiles(deletedIds);
            }
        } else {
            if (response.code() == 200) {
                List<MyMap> onlineMaps = new ArrayList<MyMap>();
                try {
                    onlineMaps.addAll(GsonUtil.fromJson(
                            StreamUtils.readString(new FileInputStream(
                                    MyMapRepository.getOnlineMapsFile()), "UTF-8"),
                            new RemoteMapListType(MapSyncCallback.this).getType()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty online list, including one caused by a parse failure, leaves local data
                // untouched.
                if (onlineMaps.size() == 0) {
                    fragment.rootView.post(() -> showNoDataToDownload());
                } else {
                    Map<String, MyMap> localMaps = toMap(MyMapRepository.getInstance().getMapsOrEmpty());
                    Map<String, MyMap> onlineMapMap = toMap(onlineMaps);
                    // Local files absent online are deleted here on the network thread, before the
                    // list is replaced on the UI thread.
                    for (Map.Entry<String, MyMap> entry : localMaps.entrySet()) {
                        if (!onlineMapMap.containsKey(entry.getKey())) {
                            entry.getValue().deleteLocalFile();
                        }
                    }
                    fragment.rootView.post(() -> syncLocalMaps(onlineMaps));
                }
            } else {
                fragment.rootView.post(() -> showNoDataToSync());
            }
        }
    }

    private static void showNoDataToDownload() {
        ToastHelper.makeText(App.getInstance(), "没有数据可供下载", Toast.LENGTH_SHORT).show();
        LoadingDialog.dismissLoading();
    }

    /**
     * Loading is dismissed right after replaceMaps is called rather than in its callback;
     * onLocalCleared then returns to the root path and redraws whatever the outcome.
     */
    private void syncLocalMaps(List<MyMap> onlineMaps) {
        MyMapRepository.getInstance().replaceMaps(onlineMaps,
                success -> onLocalCleared(success));
        LoadingDialog.dismissLoading();
    }

    private void onLocalCleared(boolean success) {
        MyMapRepository.getInstance().resetPath();
        fragment.refreshView();
    }

    private static void showNoDataToSync() {
        ToastHelper.makeText(App.getInstance(), "没有数据可供下载", Toast.LENGTH_SHORT).show();
        LoadingDialog.dismissLoading();
    }

    /**
     * Keys each map by id; when ids repeat, the later entry wins.
     */
    private Map<String, MyMap> toMap(List<MyMap> localMaps) {
        Map<String, MyMap> localMapMap = new HashMap<>();
        for (MyMap map : localMaps) {
            localMapMap.put(map.getId(), map);
        }

        return localMapMap;
    }

    /**
     * The loading dialog is closed before MyMapUploader starts, and the uploader's result goes to
     * UploadDoneListener.
     */
    private void startUpload(List<MyMap> docIds) {
        LoadingDialog.dismissLoading();
        MyMapUploader.start(fragment.getActivity(), docIds, new UploadDoneListener(MapSyncCallback.this));
    }

}
