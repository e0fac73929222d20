/*
 * Shows a dialog whose text contains two tappable spans, one for the user agreement and one for
 * the privacy page. Each span opens its page in a FinestWebView with custom transition animations.
 * Back presses and outside taps do not close the dialog, so the action button is the only way out.
 * The button dismisses the dialog and then runs the caller's Runnable.
 */
package com.dramenix.dragonmap.ui.main.dialog;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.util.base.TextUtil;
import com.thefinestartist.finestwebview.FinestWebView;

import app.support.AppUtils;

public class PrivacyPolicyDialog {

    public static void show(Activity activity, Runnable action) {
        // The agreement link is wrapped in '#', the privacy link in '@'
        String text = activity.getString(R.string.dialog_sp_private);
        // Span bounds are taken from the raw string, and each marker is later replaced by one
        // space, so the length and the indices still match. For "a#T#b@P@", i1Start=2 and i1End=3,
        // and "T" stays at [2,3) in "a T b P ". A missing marker makes indexOf return -1, so its
        // start becomes 0.
        int i1Start = text.indexOf("#") + 1;
        int i1End = text.indexOf("#", i1Start);
        int i2Start = text.indexOf("@") + 1;
        int i2End = text.indexOf("@", i2Start);
        // Neither '#' nor '@' is a regex metacharacter, so replaceAll swaps them literally.
        String replaceText = text.replaceAll("#", " ").replaceAll("@", " ");
        ClickableSpan agreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    new FinestWebView.Builder(activity).setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit).show("http://www.app-site.example/yhxy.html");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    new FinestWebView.Builder(activity).setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit).show("http://www.app-site.example/ystk.html");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ViewGroup v = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_ppd, null, true);
        TextView contentTv = (TextView) v.findViewById(R.id.content_tv);
        contentTv.setText(TextUtil.getClickableSpan(replaceText, i1Start, i1End, i2Start, i2End, agreement, privacy));
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        MaterialDialog materialDialog = new MaterialDialog.Builder(activity).theme(Theme.LIGHT).customView(v, false).canceledOnTouchOutside(false).cancelable(false).build();
        v.findViewById(R.id.tv_action).setOnClickListener(v1 -> {
            try {
                materialDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The caller may pass null when nothing should follow the dismissal.
            if (action != null) {
                action.run();
            }
        });
        // Gives the dialog window a white background with 6dp rounded corners, set before show().
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(AppUtils.dp2px(activity, 6));
        gd.setColor(0xFFFFFFFF);
        materialDialog.getWindow().setBackgroundDrawable(gd);
        materialDialog.show();
    }
}
