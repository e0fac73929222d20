/*
 * Shows a login dialog with WeChat and Alipay buttons, a consent checkbox and a prompt with two
 * tappable links that open the privacy policy and the user agreement in a web view. Both buttons
 * route to onClick. It refuses to proceed until the checkbox is ticked, then dismisses the dialog
 * and calls LoginAndPayManager.doLogin. For Alipay it also posts a login event and shows a result
 * toast. show must run before any click, because onClick reads the checkbox that show assigns.
 */
package com.dramenix.dragonmap.common.login;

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
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.eventbus.UserLoginStateChangedEvent;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;
import com.thefinestartist.finestwebview.FinestWebView;

import org.greenrobot.eventbus.EventBus;

import app.support.AppUtils;

public class LoginDialog implements View.OnClickListener{

    /**
     * It is non-null only between show and dismiss.
     */
    private MaterialDialog mDialog;
    private CheckBox mAgreeCb;

    /**
     * from is sent only as the analytics label, and each call inflates a new view and replaces
     * both fields.
     */
    public void show(Context context, String from){
        ViewGroup dialogView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_common_login, null, true);
        Button weixin = dialogView.findViewById(R.id.weixin);
        Button zfb = dialogView.findViewById(R.id.zfb);
        TextView protocol = dialogView.findViewById(R.id.tip);
        mAgreeCb = dialogView.findViewById(R.id.agree_cb);

        weixin.setOnClickListener(this);
        zfb.setOnClickListener(this);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        // autoDismiss(true) makes the library close the dialog on its own buttons, while the
        // custom buttons close it through dismiss.
        builder.theme(Theme.LIGHT).customView(dialogView, false).autoDismiss(true);
        mDialog = builder.build();

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AppUtils.dp2px(App.getInstance(), 7f));
        drawable.setColor(Color.WHITE);
        // The 7dp rounded white background replaces the window background, which needs the dialog
        // to be built first.
        mDialog.getWindow().setBackgroundDrawable(drawable);

        mDialog.show();
        AnalyzeUtil.sendEvent(AnalyzeUtil.DIALOG_LOGIN, "show", from);

        // The span offsets are tied to this text: 2 to 8 covers "《隐私政策》" and 9 to 15 covers
        // "《用户协议》". Changing the text means changing all four offset pairs.
        String promptText = "同意《隐私政策》和《用户协议》";
        SpannableString sp = new SpannableString(promptText);
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    String url = "http://www.policy-site.example/ystk.html";
                    // When App reports isVivo(), a separate privacy page is opened instead.
                    if(App.getInstance().isVivo()){
                        url = "http://www.policy-site.example/ystk_vivo.html";
                    }
                    new FinestWebView.Builder(context)
                            .setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit)
                            .show(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#4072CB")), 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    String url = "http://www.policy-site.example/yhxy.html";
                    new FinestWebView.Builder(context)
                            .setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit)
                            .show(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#4072CB")), 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocol.setText(sp);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        protocol.setMovementMethod(LinkMovementMethod.getInstance());
        // This lets a tap on the prompt text toggle the checkbox.
        protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAgreeCb.setChecked(!mAgreeCb.isChecked());
            }
        });
    }

    /**
     * Clearing mDialog makes later calls do nothing.
     */
    public void dismiss() {
        if(mDialog != null){
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Without consent, only a toast is shown and the dialog stays open.
        if(!mAgreeCb.isChecked()){
            Toast.makeText(v.getContext(), R.string.tip_login_no_check, Toast.LENGTH_SHORT).show();
            return;
        }

        dismiss();
        switch (v.getId()){
            case R.id.weixin:
                AnalyzeUtil.sendEvent(AnalyzeUtil.DIALOG_LOGIN, AnalyzeUtil.KEY_ACTION, "weixin");
                // No listener is passed, since the WeChat branch of doLogin never calls one.
                LoginAndPayManager.doLogin(AppUtils.getActivityFromView(v), LoginAndPayManager.TYPE_WX, null);
                break;
            case R.id.zfb:
                AnalyzeUtil.sendEvent(AnalyzeUtil.DIALOG_LOGIN, AnalyzeUtil.KEY_ACTION, "zfb");
                LoginAndPayManager.doLogin(AppUtils.getActivityFromView(v), LoginAndPayManager.TYPE_ZFB, isLogin -> {
                    // The callback ignores its isLogin argument and asks UserProxy directly. The
                    // event is posted only when UserProxy reports a logged-in user.
                    if(UserProxy.getInstance().isLogin()){
                        EventBus.getDefault().post(new UserLoginStateChangedEvent());
                        Toast.makeText(v.getContext(), R.string.tip_login_yes, Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(v.getContext(), R.string.tip_login_no, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }
}
