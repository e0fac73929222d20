/*
 * Shows a white, rounded dialog that cannot be cancelled, in which the user picks one of two sync
 * targets using two checkboxes that behave like a radio pair. Confirming first requires a
 * logged-in user and then VIP status. If either check fails, it opens a login or VIP-only dialog
 * and leaves this one open. Once both pass, it closes the dialog and reports the choice to an
 * optional ChoiceListener.
 */
package app.sync;

import app.support.AppUtils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import app.map.ToastHelper;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.LoginUtils;

import login.LoginDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

public class SyncDialog {

  public static void showSyncDialog(final Activity activity, final String source, final ChoiceListener listener) {
    final ViewGroup contentView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_sync, null);
    final CheckBox bmobBox = contentView.findViewById(R.id.box_bmob);
    final CheckBox firebaseBox = contentView.findViewById(R.id.box_firebase);
    final TextView bmobTv = contentView.findViewById(R.id.tv_bmob);
    final TextView firebaseTv = contentView.findViewById(R.id.firebase);
    final TextView bmobTvDe = contentView.findViewById(R.id.tv_bmob_des);
    final TextView firebaseTvDe = contentView.findViewById(R.id.firebase_des);
    // Each click checks only the clicked box and unchecks the other, so after any click exactly
    // one box is checked. The checked side's title and description turn blue; the other side's
    // title goes dark grey and its description lighter grey.
    final View.OnClickListener clickListener = view -> {
      bmobBox.setChecked(view.getId() == R.id.box_bmob);
      firebaseBox.setChecked(view.getId() == R.id.box_firebase);
      bmobTv.setTextColor(Color.parseColor(bmobBox.isChecked() ? "#FF3751D9" : "#FF333333"));
      bmobTvDe.setTextColor(Color.parseColor(bmobBox.isChecked() ? "#FF3751D9" : "#FF777777"));
      firebaseTv.setTextColor(Color.parseColor(firebaseBox.isChecked() ? "#FF3751D9" : "#FF333333"));
      firebaseTvDe.setTextColor(Color.parseColor(firebaseBox.isChecked() ? "#FF3751D9" : "#FF777777"));
    };
    bmobBox.setOnClickListener(clickListener);
    firebaseBox.setOnClickListener(clickListener);
    final MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
    builder.theme(Theme.LIGHT);
    builder.titleColor(0xff000000);
    builder.title("数据同步");
    builder.customView(contentView, false);
    // Back presses and outside taps do not close it, so it closes through the close view or a
    // confirm that passes both checks.
    builder.cancelable(false);
    builder.backgroundColor(Color.WHITE);
    final MaterialDialog dialog = builder.build();
    final GradientDrawable dialogBg = new GradientDrawable();
    dialogBg.setCornerRadius(AppUtils.dp2px(activity, 6));
    dialogBg.setColor(Color.WHITE);
    // Replaces the window background with a white rectangle whose corners are rounded by 6 dp.
    dialog.getWindow().setBackgroundDrawable(dialogBg);
    contentView.findViewById(R.id.tv_close).setOnClickListener(view -> dialog.dismiss());
    contentView.findViewById(R.id.tv_sync_ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Login is checked before VIP. On either failure the method returns before dismiss, so the
        // user can try again after logging in or upgrading.
        if (!UserProxy.getInstance().isLogin()) {
          new LoginDialog().show(activity, source);
          ToastHelper.makeText(App.getInstance(), R.string.text_confirm_VipDes_before, Toast.LENGTH_SHORT).show();
          return;
        } else if (!UserProxy.getInstance().isVip()) {
          LoginUtils.showVipOnlyDialog(activity, source);
          return;
        }
        dialog.dismiss();
        // A null listener is allowed; confirming then only closes the dialog.
        if (listener != null) {
          // The value is true when the bmob box is checked, and false for the Firebase box or when
          // neither box has been clicked.
          listener.onChoose(bmobBox.isChecked());
        }
      }
    });
    dialog.show();
  }

  public interface ChoiceListener {
    void onChoose(boolean bmobOrNot);
  }
}
