/*
 * Shows a login dialog that offers WeChat, Alipay and phone login behind a privacy-agreement
 * checkbox, and hands each choice to AuthPayHelper. show builds the dialog and keeps the layouts
 * and checkbox in fields that onClick reads, so show must run before any click. The phone button
 * swaps the account layout for a code layout and wires two listeners. One requests an SMS code
 * with a 60-second countdown whose start is stored in SettingsStore, and the other logs in with
 * phone and code. Successful logins post UserLoginStateChangedEvent; the WeChat result is handled
 * by WXEntryActivity.
 */
package login;

import app.settings.SettingsStore;

import app.support.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dramenix.dragonmap.common.eventbus.UserLoginStateChangedEvent;

import app.map.ToastHelper;

import ads.AdManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.me.view.SignCountDownButton;
import com.dramenix.dragonmap.util.base.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.regex.Pattern;

public class LoginDialog implements View.OnClickListener {

    private MaterialDialog dialog;
    private LinearLayout accountLayout;
    private LinearLayout codeLayout;
    private CheckBox agreeCheck;

    // 两次获取验证码之间的间隔
    private static final long CODE_INTERVAL = 60 * 1000L;

    /**
     * Accepts eleven digits that start with 1 followed by a digit from 3 to 9. "13912345678"
     * matches, "12912345678" fails on the second digit, and the ten-digit "1391234567" fails on
     * length.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Returns false for null instead of passing it to the matcher.
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE_PATTERN.matcher(phone).matches();
    }

    /**
     * Clears the field after dismissing, so later calls do nothing until show builds a new dialog.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void show(Context context, String title) {
        // With a null root the attach flag has no effect, and the inflated view itself is
        // returned.
        final ViewGroup content = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_login, null, true);
        final Button btnLoginWeChat = (Button) content.findViewById(R.id.btn_login_by_we_chat);
        final Button btnLoginAliPay = (Button) content.findViewById(R.id.btn_login_by_ali_pay);
        final Button btnLoginPhone = (Button) content.findViewById(R.id.btn_login_by_phone);
        final TextView textAgreement = (TextView) content.findViewById(R.id.text_agreement);
        accountLayout = (LinearLayout) content.findViewById(R.id.account_layout);
        codeLayout = (LinearLayout) content.findViewById(R.id.code_layout);
        agreeCheck = (CheckBox) content.findViewById(R.id.check_agreement);
        btnLoginWeChat.setOnClickListener(this);
        btnLoginAliPay.setOnClickListener(this);
        btnLoginPhone.setOnClickListener(this);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.theme(Theme.LIGHT);
        builder.title("账号登录");
        builder.customView(content, false);
        builder.cancelable(true);
        dialog = builder.build();

        // A white drawable with 7 dp corners replaces the window background, which gives the
        // dialog rounded corners.
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(AppUtils.dp2px(App.getInstance(), 7.0F));
        gd.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(gd);

        dialog.show();
        // The Alipay button is hidden after the dialog is shown when either device check in App
        // pairs with a failed AdManager check.
        if ((App.getInstance().isHuawei() && !AdManager.isHwAdVersionCurrent())
                || (App.getInstance().isVivo() && !AdManager.isFrequencyAllowed())) {
            btnLoginAliPay.setVisibility(View.GONE);
        }

        // Privacy Agreement
        SpannableString spToRegister = new SpannableString("同意《隐私政策》和《用户协议》");
        // Offsets count characters of the text. The range 2 to 8 covers the first bracketed title
        // at indices 2 through 7, and 9 to 15 covers the second at 9 through 14, so editing the
        // text means updating all four ranges.
        spToRegister.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        CommonActivity.openPrivacyPolicy(AppUtils.getActivityFromView(content));
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Underlines are turned off, and the colour spans mark the links instead.
                        ds.setUnderlineText(false);
                    }
                }, 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spToRegister.setSpan(new ForegroundColorSpan(Color.parseColor("#4072CB")), 2, 8,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spToRegister.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        CommonActivity.openUserAgreement(AppUtils.getActivityFromView(content));
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spToRegister.setSpan(new ForegroundColorSpan(Color.parseColor("#4072CB")), 9, 15,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textAgreement.setText(spToRegister);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        textAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(final View view) {
        // Every button handled here, including the phone button, is blocked until the agreement
        // box is ticked. agreeCheck is assigned in show, which must run first.
        if (!agreeCheck.isChecked()) {
            ToastHelper.makeText(view.getContext(), R.string.need_agree_privacy, Toast.LENGTH_SHORT).show();
            return;
        }

        switch (view.getId()) {
            case R.id.btn_login_by_we_chat: {
                // The dialog is closed before WeChat opens, and no callback is passed;
                // WXEntryActivity stores the user and posts the event.
                dismiss();
                Activity activity = AppUtils.getActivityFromView(view);
                AuthPayHelper.loginByType(activity, 1, null);
                break;
            }
            case R.id.btn_login_by_ali_pay: {
                dismiss();
                Activity activity = AppUtils.getActivityFromView(view);
                AuthPayHelper.loginByType(activity, 2, new AuthPayHelper.ResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        // The toast and event follow UserProxy's state rather than success, so a
                        // login kept from earlier also counts as success here.
                        boolean isLogin = UserProxy.getInstance().isLogin();
                        if (isLogin) {
                            EventBus.getDefault().post(new UserLoginStateChangedEvent());
                        }
                        ToastHelper.makeText(view.getContext(), isLogin ? R.string.success_login : R.string.try_login_again,
                                Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            }
            case R.id.btn_login_by_phone: {
                accountLayout.setVisibility(View.GONE);
                codeLayout.setVisibility(View.VISIBLE);
                // These views are looked up each time the phone button is pressed, and each press
                // attaches new listeners that replace the old ones.
                final EditText editAccount = (EditText) codeLayout.findViewById(R.id.text_account);
                dialog.setCancelable(true);
                final SignCountDownButton btnPhoneCode = (SignCountDownButton) codeLayout
                        .findViewById(R.id.btn_phone_code);
                final Context context = App.getInstance();
                long startTime = SettingsStore.getLastCodeTime(context);
                // The countdown target is the last stored request time plus CODE_INTERVAL, so a
                // request at time t gives t + 60000 each time the dialog is reopened.
                btnPhoneCode.setCountDown(startTime + CODE_INTERVAL, "获取验证码", false);
                btnPhoneCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = editAccount.getText().toString();
                        if (!isValidPhone(phone)) {
                            ToastHelper.makeText(v.getContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The time is recorded before the request is sent, so the countdown starts
                        // even when sending later fails.
                        SettingsStore.recordCodeTime(context);
                        btnPhoneCode.setCountDown(SettingsStore.getLastCodeTime(context) + CODE_INTERVAL, "获取验证码", false);

                        Activity activity = AppUtils.getActivityFromView(view);
                        AuthPayHelper.sendSmsCode(activity, phone, new AuthPayHelper.ResultCallback() {
                            @Override
                            public void onResult(boolean success) {
                                ToastHelper.makeText(v.getContext(), success ? "验证码发送成功" : "验证码发送失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                final Button btnLogin = (Button) codeLayout.findViewById(R.id.btn_login);
                final EditText editCode = (EditText) codeLayout.findViewById(R.id.text_code);
                btnLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = editAccount.getText().toString();
                        if (!isValidPhone(phone)) {
                            ToastHelper.makeText(v.getContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        String code = editCode.getText().toString();
                        // Only the blank check trims; the code is sent as typed.
                        if (code.trim().isEmpty()) {
                            ToastHelper.makeText(v.getContext(), "请输入正确的验证码", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Activity activity = AppUtils.getActivityFromView(v);
                        AuthPayHelper.loginByPhone(activity, phone, code, new AuthPayHelper.ResultCallback() {
                            @Override
                            public void onResult(final boolean success) {
                                boolean isLogin = UserProxy.getInstance().isLogin();
                                if (isLogin) {
                                    // Writing 1 makes AuthPayHelper.pay choose WeChat payment
                                    // after a phone login.
                                    PrefsUtils.putLong2(activity, "key_login_type", 1L);
                                    EventBus.getDefault().post(new UserLoginStateChangedEvent());
                                    // The dialog is closed only after a login; on failure it stays
                                    // open so the user can retry.
                                    LoginDialog.this.dismiss();
                                }
                                ToastHelper.makeText(v.getContext(), isLogin ? R.string.success_login : R.string.try_login_again,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                break;
            }
            default: break;
        }
    }
}
