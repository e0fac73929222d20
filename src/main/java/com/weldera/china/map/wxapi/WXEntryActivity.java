/*
 * Receives WeChat SDK callbacks for login and payment and turns them into app state. onCreate and
 * onNewIntent pass the incoming intent to the IWXAPI, which calls back onResp. onResp checks
 * errCode and the response type, runs checkVip or fetchUser on the io scheduler, and handles the
 * answer on the main thread. A confirmed payment sets the VIP flag in UserProxy, and a confirmed
 * authorization stores the returned User and posts a login event. A failed payment keeps the
 * activity open behind a retry dialog until its close button is pressed.
 */
package com.weldera.china.map.wxapi;

import app.text.TextConstants;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dramenix.dragonmap.common.eventbus.UserLoginStateChangedEvent;

import app.net.ApiClient;
import app.net.ApiParams;
import app.net.ResultUtil;

import app.settings.SettingsStore;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import app.dialog2.GetMoneyDialog;
import app.dialog2.LoadingDialog;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.model.user.User;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.JsonUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, SettingsStore.getWxAppId(), false);
        api.registerApp(SettingsStore.getWxAppId());
        try {
            // A failure here is only printed, and nothing on this path calls finish.
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the activity closes only through the finish calls in the
        // response handling or through the retry dialog's close button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent, and handleIntent then routes it to
        // onResp just as onCreate does.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        // An errCode of 0 means the user completed the action in WeChat; every other code goes to
        // the failure branch below.
        if (resp.errCode == 0) {
            if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                LoadingDialog.showLoading(this);
                // The empty string only starts the stream, and checkVip ignores it. checkVip
                // catches its own errors, so the observer always receives true or false.
                Observable.just("").subscribeOn(Schedulers.io()).map(param -> checkVip(param)).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean success) {
                        LoadingDialog.dismissLoading();
                        if (success) {
                            // The VIP flag and finish happen only after the server confirms; on
                            // false the activity stays open behind the retry dialog.
                            UserProxy.getInstance().setVip(true, false);
                            Toast.makeText(App.getInstance(), R.string.success_pay, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            showRetryDialog();
                        }
                    }
                });
                // The purchase is reported as successful right after subscribing, before checkVip
                // has returned, so this report does not reflect the server's answer.
                GetMoneyDialog.reportBuyResult(true);
            } else if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                // The cast holds because the type check selected a SendAuth response; its code is
                // exchanged for a User by fetchUser.
                final String code = ((SendAuth.Resp) resp).code;
                LoadingDialog.showLoading(this);
                Observable.just("").subscribeOn(Schedulers.io()).map(param -> fetchUser(code, param)).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<User>() {
                    @Override
                    public void onNext(User user) {
                        // A User from a failed exchange is not stored and no event is posted. The
                        // toast then reads UserProxy, so a login kept from earlier still shows the
                        // success text.
                        if (user.isLogin()) {
                            UserProxy.getInstance().setUser(user);
                            EventBus.getDefault().post(new UserLoginStateChangedEvent());
                        }
                        LoadingDialog.dismissLoading();
                        Toast.makeText(App.getInstance(), UserProxy.getInstance().isLogin() ?
                                R.string.success_login : R.string.try_login_again, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        } else {
            // A failed or cancelled payment is reported and shown with the retry dialog. Any other
            // failed response, such as a refused login, closes the activity with a toast.
            if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                GetMoneyDialog.reportBuyResult(false);
                showRetryDialog();
            } else {
                Toast.makeText(App.getInstance(), R.string.try_login_again, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    private void showRetryDialog() {
        final WXEntryActivity activity = this;
        // Gives the window an opaque black background while the dialog is up.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        Toast.makeText(App.getInstance(), R.string.failed_pay, Toast.LENGTH_LONG).show();
        // The dialog cannot be cancelled and the back key is consumed, so its close button,
        // through finishOnConfirm, is the only way out.
        new MaterialDialog.Builder(this).theme(Theme.LIGHT)
                .title(R.string.failed_pay).content(R.string.try_pay_again)
                .positiveText(R.string.close).cancelable(false)
                .onPositive((dialog, which) -> activity.finishOnConfirm(dialog, which)).build().show();
    }

    private void finishOnConfirm(MaterialDialog dialog, DialogAction which) {
        finish();
    }

    /**
     * Returns true only if the VIP request to PAY_URL answers with success; network or parsing
     * errors are printed and yield false.
     */
    private static Boolean checkVip(String param) throws Exception {
        Boolean result = false;
        try {
            String json = ApiClient.getJson(TextConstants.PAY_URL,
                    ApiParams.changeVipParams(true), String.class);
            if (ResultUtil.isSuccess(json)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts the authorization code to PAY_URL and parses the response's data object into a User.
     * On a failed status or any exception, the freshly constructed User is returned instead.
     */
    private static User fetchUser(String code, String param) throws Exception {
        User user = new User();
        try {
            String json = ApiClient.postForm(TextConstants.PAY_URL,
                    ApiParams.weixinTokenParams(code), String.class);
            if (ResultUtil.isSuccess(json)) {
                JSONObject jsonObject = new JSONObject(json);
                user = JsonUtil.fromJson(jsonObject.getJSONObject("data").toString(), User.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }
}
