/*
 * Shows a non-cancelable dialog with a rounded white background and HTML rule text. Its OK button
 * opens a TipReceiveCoinDialog for the given dragonId and then dismisses this dialog. Callers use
 * the static show, which builds and displays a fresh instance each time.
 */
package app.reminder;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dramenix.dragonmap.common.widget.TipReceiveCoinDialog;
import app.support.AppUtils;

public class RuleDialog {
    private MaterialDialog dialog;

    private View contentView;

    public static void show(Activity activity, String html, int dragonId) {
        RuleDialog dialog = new RuleDialog();
        dialog.build(activity, html, dragonId);
        dialog.display();
    }

    private void build(Activity activity, String html, int dragonId) {
        // show creates a new instance for each call, so the view is inflated and its listener
        // wired on every display.
        if (contentView == null) {
            contentView = LayoutInflater.from(activity).inflate(com.dramenix.dragonmap.R.layout.layout_rule, null);
            TextView textView = (TextView) contentView.findViewById(com.dramenix.dragonmap.R.id.content);
            // Html.fromHtml turns the markup in html into styled text, so tags render rather than
            // showing literally.
            textView.setText(Html.fromHtml(html));
            ((Button) contentView.findViewById(com.dramenix.dragonmap.R.id.ok)).setOnClickListener(v -> onConfirm(dragonId, v));
        }
        // The false flag keeps MaterialDialog from wrapping the view in a scroll container, so the
        // layout itself must fit long text.
        dialog = new MaterialDialog.Builder(activity).customView(contentView, false).build();
        // Back presses and outside touches are ignored, so the dialog closes only through OK.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        GradientDrawable drawable = new GradientDrawable();
        // A 13dp corner radius, converted to pixels for the screen density.
        drawable.setCornerRadius(AppUtils.dp2px(activity, 13.0f));
        drawable.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(drawable);
    }

    private void onConfirm(int dragonId, View v) {
        // The Activity is recovered from the clicked view rather than captured in the lambda.
        Activity activity = AppUtils.getActivityFromView(v);
        TipReceiveCoinDialog.newInstance(activity, dragonId, false).show();
        dialog.dismiss();
    }

    private void display() {
        dialog.show();
    }
}
