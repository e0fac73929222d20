/*
 * Builds the settings screen and routes every click through one onClick switch on the view id. The
 * logout button and removeAccountLayout are shown only when UserProxy reports a logged-in user.
 * The push switch mirrors a boolean preference stored under Constant.KEY_PUSH_SWITCH and writes it
 * back on each toggle. Logout and account removal both confirm in MaterialDialogs, show a progress
 * dialog, send an async GET through ApiClient and then call onLogoutFinish. onLogoutFinish clears
 * the user, posts UserLoginStateChangedEvent and hides both account controls. The view fields are
 * set in onCreateView, so onClick and onLogoutFinish depend on it having run first.
 */
package com.dramenix.dragonmap.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.Constant;
import com.dramenix.dragonmap.common.eventbus.UserLoginStateChangedEvent;
import com.dramenix.dragonmap.common.http.HttpParams;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.widget.MapProgressDialog;
import com.dramenix.dragonmap.model.user.User;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.SharedPreferencesUtil;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;
import com.thefinestartist.finestwebview.FinestWebView;

import app.net.ApiClient;
import app.net.ResponseCallback;
import app.text.TextConstants;

import org.greenrobot.eventbus.EventBus;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private ViewGroup mRootView;
    /**
     * Visible only while logged in; onLogoutFinish hides it, and it is shown again only when the
     * view is rebuilt.
     */
    private Button logoutBtn;
    /**
     * Shows the push preference; the pushSwitchLayout case flips it and saves the new state.
     */
    private Switch pushSwitch;
    private View removeAccountLayout;

    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The analytics event is sent every time the view is created, including when the fragment
        // is recreated.
        AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_SETTING, AnalyzeUtil.KEY_ACTION, "show");
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_setting, container, false);
        mRootView.findViewById(R.id.yhxy).setOnClickListener(this);
        mRootView.findViewById(R.id.gy).setOnClickListener(this);
        mRootView.findViewById(R.id.ystk).setOnClickListener(this);
        logoutBtn = (Button) mRootView.findViewById(R.id.logoutBtn);
        logoutBtn.setOnClickListener(this);
        // Visibility is fixed from the login state at view creation; after that only
        // onLogoutFinish changes it.
        logoutBtn.setVisibility(UserProxy.getInstance().isLogin() ? View.VISIBLE : View.GONE);
        removeAccountLayout = mRootView.findViewById(R.id.removeAccountLayout);
        removeAccountLayout.setVisibility(UserProxy.getInstance().isLogin() ? View.VISIBLE : View.GONE);
        removeAccountLayout.setOnClickListener(this);
        // The click listener sits on the row rather than on the switch, so the toggle and save
        // happen in onClick's pushSwitchLayout case.
        mRootView.findViewById(R.id.pushSwitchLayout).setOnClickListener(this);
        pushSwitch = (Switch) mRootView.findViewById(R.id.pushSwitch);
        // Falls back to true when nothing has been saved yet, so push starts enabled.
        pushSwitch.setChecked(SharedPreferencesUtil.getParams(App.getInstance(), Constant.KEY_PUSH_SWITCH, true));
        initToolbar();
        return mRootView;
    }

    private void initToolbar() {
        // Assumes the host is a CommonActivity whose layout contains R.id.action_bar; any other
        // host fails this cast.
        CommonActivity activity = (CommonActivity) getActivity();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.action_bar);
        activity.setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.me_setting);
        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // toolbar.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Ids without a case fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.gy:
                AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_SETTING, AnalyzeUtil.KEY_ACTION, "gy");
                CommonActivity.openAbout(getContext());
                break;
            case R.id.ystk:
                try {
                    new FinestWebView.Builder(getActivity())
                            .setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit)
                            .show(App.getInstance().isVivo() ? "http://www.app-host.example/ystk_vivo.html" : "http://www.app-host.example/ystk.html");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.yhxy:
                try {
                    new FinestWebView.Builder(getActivity())
                            .setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit)
                            .show(App.getInstance().isVivo() ? "http://www.app-host.example/yhxy_vivo.html" : "http://www.app-host.example/yhxy.html");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.logoutBtn:
                // Logged on the tap, before the confirm dialog, so cancelled attempts are counted
                // too.
                AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_ME, AnalyzeUtil.KEY_ACTION, "logout");
                new MaterialDialog.Builder(getActivity()).theme(Theme.LIGHT)
                        .title(R.string.logout_title).content(R.string.logout_tip)
                        .positiveText(R.string.ok).negativeText(R.string.cancel)
                        .onPositive((dialog, which) -> {
                            MapProgressDialog.showProgressDialog(getActivity());
                            // A GET to TextConstants.PAY_URL with HttpParams.changeGoldParams();
                            // onSuccess logs out locally without reading the response body.
                            ApiClient.requestAsync(TextConstants.PAY_URL, HttpParams.changeGoldParams(), new ResponseCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    MapProgressDialog.closeProgressDialog();
                                    onLogoutFinish();
                                    Toast.makeText(getActivity(), R.string.logout_finish, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFailure() {
                                    MapProgressDialog.closeProgressDialog();
                                    new MaterialDialog.Builder(getActivity()).theme(Theme.LIGHT)
                                            .title(R.string.logout_title).content(R.string.logout_lost_tip)
                                            .positiveText(R.string.ok).negativeText(R.string.cancel)
                                            .onPositive((dialog, which) -> {
                                                onLogoutFinish();
                                                Toast.makeText(getActivity(), R.string.logout_finish, Toast.LENGTH_SHORT).show();
                                            }).build().show();
                                }
                            }, "GET");
                        }).build().show();
                break;
            case R.id.pushSwitchLayout:
                // The switch is flipped first and the preference is then read back from it, so the
                // saved value is the new state.
                pushSwitch.setChecked(!pushSwitch.isChecked());
                SharedPreferencesUtil.putParams(App.getInstance(), Constant.KEY_PUSH_SWITCH, pushSwitch.isChecked());
                break;
            case R.id.removeAccountLayout:
                // Account removal needs two confirmations in a row; the request is sent only after
                // the second dialog's OK.
                new MaterialDialog.Builder(getActivity()).theme(Theme.LIGHT)
                        .title(R.string.setting_zx).content(R.string.zx_tip)
                        .positiveText(R.string.ok).negativeText(R.string.cancel)
                        .onPositive((dialog, which) -> {
                            new MaterialDialog.Builder(getActivity()).theme(Theme.LIGHT)
                                    .title(R.string.setting_zx).content(R.string.zx_tip2)
                                    .positiveText(R.string.ok).negativeText(R.string.cancel)
                                    .onPositive((dialog1, which1) -> {
                                        MapProgressDialog.showProgressDialog(getActivity());
                                        // Same GET path as logout but with
                                        // HttpParams.removeAccountParams(); success runs the same
                                        // local cleanup, followed by the zx_finish toast.
                                        ApiClient.requestAsync(TextConstants.PAY_URL, HttpParams.removeAccountParams(), new ResponseCallback() {
                                            @Override
                                            public void onSuccess(String response) {
                                                MapProgressDialog.closeProgressDialog();
                                                onLogoutFinish();
                                                Toast.makeText(getActivity(), R.string.zx_finish, Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onFailure() {
                                                MapProgressDialog.closeProgressDialog();
                                                Toast.makeText(App.getInstance(), R.string.error_network, Toast.LENGTH_SHORT).show();
                                            }
                                        }, "GET");
                                    }).build().show();
                        }).build().show();

                break;
        }

    }

    /**
     * Swaps in a new, empty User rather than null, then notifies EventBus subscribers, then hides
     * this screen's account controls; success and confirmed-failure paths all end here.
     */
    final void onLogoutFinish() {
        UserProxy.getInstance().setUser(new User());
        EventBus.getDefault().post(new UserLoginStateChangedEvent());
        logoutBtn.setVisibility(View.GONE);
        removeAccountLayout.setVisibility(View.GONE);
    }

}
