/*
 * Handles the gold sync response. Both outcomes dismiss the loading dialog; success records the
 * current gold on the owning dialog so an unchanged balance skips the next sync.
 */
package app.dialog2;

import android.widget.Toast;

import app.net.ResponseCallback;

import app.map.ToastHelper;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.user.UserProxy;

class SyncCallback extends ResponseCallback {
    final GetMoneyDialog owner;

    SyncCallback(GetMoneyDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure() {
        ToastHelper.makeText(App.getInstance(), "网络异常，同步失败", Toast.LENGTH_SHORT).show();
        LoadingDialog.dismissLoading();
    }

    @Override
    public void onSuccess(String result) {
        LoadingDialog.dismissLoading();
        // The recorded value is compared in onSyncClick against the user's gold.
        owner.lastSyncedGold = UserProxy.getInstance().getUser().getGold();
        ToastHelper.makeText(App.getInstance(), "同步成功", Toast.LENGTH_SHORT).show();
    }
}
