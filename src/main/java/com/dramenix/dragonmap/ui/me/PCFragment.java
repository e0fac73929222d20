package com.dramenix.dragonmap.ui.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import event.ScanResultEvent;
import app.net.ApiClient;
import app.net.ApiParams;
import app.map.ToastHelper;
import app.support.AppUtils;
import app.core.ServerTimeSync;
import ads.AdManager;
import com.dramenix.ads.core.DramenixAdSDK;
import app.text.TextConstants;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.LoginUtils;
import com.dramenix.dragonmap.util.base.NetworkUtils;

import login.LoginDialog;

import app.dialog2.LoadingDialog;

import org.greenrobot.eventbus.ThreadMode;

public class PCFragment extends BaseFragment implements View.OnClickListener {
    /**
     * A shared static value that is written into the URL field and copied by the copy button.
     */
    public static String webUrl = "http://desktop.example/";
    private ViewGroup rootView;


    private void setupToolbar() {
        // Requires the host activity to be a CommonActivity; the toolbar becomes its action bar
        // with a back arrow.
        AppCompatActivity activity = (CommonActivity) getActivity();
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("电脑版入口");

        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
    }

    private static String requestLogin(long serverTimeSyncTime, String uid, String session) throws Exception {
        String response = "";
        try {
            // Request failures are printed and swallowed, so the caller receives the empty initial
            // response. The uid argument carries the scanned code, and ApiParams builds the body
            // from it and the server time.
            response = ApiClient.postJson(TextConstants.text28 + "api/v1/login", ApiParams.buildUserJson(App.getInstance(), serverTimeSyncTime, uid), String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public static Fragment newInstance() {
        return new PCFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                // Three cases: a logged-in VIP opens the system login, a logged-in non-VIP sees
                // the VIP-only dialog, and a logged-out user sees the login dialog plus a hint
                // toast.
                if (UserProxy.getInstance().isLogin()) {
                    if (UserProxy.getInstance().isVip()) {
                        FullScreenActivity.openSysLogin(getActivity());
                    } else {
                        LoginUtils.showVipOnlyDialog(getActivity(), "pc_sys");
                    }
                } else {
                    new LoginDialog().show(getActivity(), "pc_sys");
                    ToastHelper.makeText(App.getInstance(), R.string.login_to_access_online_services, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.copy_web_url:
                AppUtils.copyToClipboard(webUrl);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the ad SDK the host activity and preloads the interstitial placement when
        // AdManager allows it.
        DramenixAdSDK.getInstance().setActivity(getActivity());
        AdManager.preloadIfAllowed(AdManager.getInterPlacement());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration follows the view lifecycle, so scan events are handled only while the view
        // exists.
        EventBus.getDefault().register(this);
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_pc, container, false);
        setupToolbar();
        rootView.findViewById(R.id.login_button).setOnClickListener(this);
        rootView.findViewById(R.id.copy_web_url).setOnClickListener(this);
        ((EditText) rootView.findViewById(R.id.web_url)).setText(webUrl);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSYSEvent(ScanResultEvent event) {
        if (event.text.startsWith("tsmap://")) {
            NetworkUtils.checkNetwork();
            // The loading dialog stays up until the reply in submitLoginCode or the failure branch
            // dismisses it.
            LoadingDialog.showLoading(getActivity());
            // The callback submits the code on success, or dismisses the dialog with an error
            // toast on failure; a positive return is submitted at once below.
            long time = ServerTimeSync.getInstance().requestServerTime((success, serverTimeSyncTime) -> {
                if (success) {
                    submitLoginCode(event.text.replace("tsmap://", ""), serverTimeSyncTime);
                } else {
                    LoadingDialog.dismissLoading();
                    ToastHelper.makeText(App.getInstance(), "网络错误，请联网或重启App后再试", Toast.LENGTH_SHORT).show();
                }
            });
            // a positive value means a cached time can be used right away
            if (time > 0) {
                submitLoginCode(event.text.replace("tsmap://", ""), time);
            }
        } else {
            ToastHelper.makeText(App.getInstance(), "扫描结果已经复制到剪切板", Toast.LENGTH_SHORT).show();
            AppUtils.copyToClipboard(event.text);
        }
    }

    private void submitLoginCode(String uid, long serverTimeSyncTime) {
        // The seed value only starts the chain: requestLogin runs on the IO scheduler and the
        // reply is handled on the main thread.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(session -> requestLogin(serverTimeSyncTime, uid, session))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<String>() {
                    @Override
                    public void onNext(String response) {
                        LoadingDialog.dismissLoading();
                        // Any reply containing OK counts as success; any other reply, including
                        // the one returned after a swallowed error, shows the failure message.
                        ToastHelper.makeText(App.getInstance(), response.contains("OK") ? R.string.conn_110 : R.string.conn_359, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
