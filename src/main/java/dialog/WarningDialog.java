/*
 * Shows a warning dialog inflated from fragment_warning, whose confirm button dismisses it.
 * showWarning builds a fresh helper on each call, so buildDialog always inflates a new view.
 * buildDialog must run before displayDialog, which shows the dialog field that buildDialog sets.
 */
package dialog;

import app.support.AppUtils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dramenix.dragonmap.R;

public class WarningDialog {

    private MaterialDialog dialog;
    private View contentView;

    public static void showWarning(Activity activity) {
        WarningDialog dialogHelp = new WarningDialog();
        dialogHelp.buildDialog(activity);
        dialogHelp.displayDialog();

    }

    private void buildDialog(Activity activity) {
        if (contentView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            contentView = layoutInflater.inflate(R.layout.fragment_warning, null);
            Button okButton = contentView.findViewById(R.id.menu_fragment_warning_confirm_button);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the dialog field at click time, so it dismisses whichever dialog
                    // buildDialog last created.
                    dialog.dismiss();
                }
            });
        }
        // Passing false to customView keeps the content out of a scroll view;
        // setCanceledOnTouchOutside below also lets a tap outside close the dialog.
        dialog = new MaterialDialog.Builder(activity)
                .customView(contentView, false)
                .build();
        // The window background is set after build() builds the dialog, giving white 13dp rounded
        // corners.
        dialog.setCanceledOnTouchOutside(true);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(AppUtils.dp2px(activity, 13));
        gradientDrawable.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(gradientDrawable);
    }

    private void displayDialog() {
        dialog.show();
    }
}
