/*
 * Refreshes online parameters through OPManager at most once every three days, tracking the last
 * successful load in SettingsStore and ignoring calls while a load is still running.
 */
package app.core;

import android.app.Activity;
import android.widget.Toast;

import app.dialog2.LoadingDialog;
import app.map.ToastHelper;
import app.settings.SettingsStore;

import app.online.ParamsCallback;

import com.dramenix.bi.params.OnlineParams;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.common.abtest.OPManager;

public class OnlineParamsLoader {

    private static volatile OnlineParamsLoader instance = null;
    /**
     * Cleared in both callbacks; while it is set, new load requests return at once.
     */
    private boolean loading;

    private OnlineParamsLoader() {
    }

    public static OnlineParamsLoader getInstance() {
        if (instance == null) {
            synchronized (OnlineParamsLoader.class) {
                if (instance == null) {
                    instance = new OnlineParamsLoader();
                }
            }
        }
        return instance;
    }

    private void loadOnlineParams2(Activity activity, boolean autoCheck) {
        if (loading) {
            return;
        }
        loading = true;
        OPManager.getInstance().loadOnlineParams(App.getInstance(), new ParamsCallback() {
            @Override
            public void onParams(OnlineParams params) {
                loading = false;
                // Only success records the check time, so after an error the next
                // refreshOnlineParams call tries again.
                SettingsStore.recordCheckVersionTime(App.getInstance());
                LoadingDialog.dismissLoading();
            }

            @Override
            public void onParamsError(String err) {
                loading = false;
                LoadingDialog.dismissLoading();
                ToastHelper.makeText(App.getInstance(), 2131820649, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void refreshOnlineParams(Activity activity) {
        long now = System.currentTimeMillis();
        long last = SettingsStore.getLastCheckVersionTime(App.getInstance());
        // Three days in milliseconds, 259,200,000, which still fits in an int.
        long duration = 1000 * 60 * 60 * 24 * 3; //3天
        // Math.abs also treats a stored time up to three days in the future as recent.
        if (Math.abs(last - now) < duration) {
            return;
        }
        loadOnlineParams2(activity, false);
    }
}
