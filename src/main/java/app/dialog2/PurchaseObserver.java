/*
 * Receives the gold purchase result on the main thread, closes the loading dialog, and applies the
 * result locally. True deducts the VIP price in gold and marks VIP; false only shows a failure
 * toast.
 */
package app.dialog2;

import android.app.Activity;
import android.widget.Toast;

import app.map.ToastHelper;
import dialog.WarningDialog;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.model.user.User;
import com.dramenix.dragonmap.model.user.UserProxy;

class PurchaseObserver extends SimpleObserver<Boolean> {
    final GetMoneyDialog owner;
    final Activity activity;

    PurchaseObserver(GetMoneyDialog owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onNext(Boolean success) {
        LoadingDialog.dismissLoading();
        if (success) {
            // Gold is deducted here only after the server call reported success, not when the user
            // confirmed.
            UserProxy.getInstance().decrementGold(User.COIN_BUG_VIP);
            UserProxy.getInstance().setVip(true, true);
            ToastHelper.makeText(App.getInstance(), R.string.purchase_done, Toast.LENGTH_SHORT).show();
            WarningDialog.showWarning(activity);
        } else {
            ToastHelper.makeText(App.getInstance(), R.string.tip_purchase_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
