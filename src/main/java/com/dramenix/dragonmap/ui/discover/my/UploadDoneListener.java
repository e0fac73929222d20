/*
 * Receives MyMapUploader's result for an upload sync. On success it toasts, records the sync time
 * in SettingsStore and refreshes the fragment's sync-time row through the callback's fragment; on
 * failure it does nothing.
 */
package com.dramenix.dragonmap.ui.discover.my;

import android.widget.Toast;

import app.map.ToastHelper;
import app.settings.SettingsStore;

import com.dramenix.dragonmap.App;

class UploadDoneListener implements MyMapUploader.UploadCallback {

    final MapSyncCallback callback;

    UploadDoneListener(MapSyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFinished(boolean success) {
        if (success) {
            ToastHelper.makeText(App.getInstance(), "上传完成", Toast.LENGTH_SHORT).show();
            SettingsStore.recordMyMapSyncTime(App.getInstance());
            callback.fragment.updateSyncTime();
        }
    }
}
