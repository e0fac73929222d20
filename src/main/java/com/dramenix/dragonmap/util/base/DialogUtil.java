/*
 * Keeps at most one progress dialog open at a time in a static field. Each show first dismisses
 * any earlier dialog, and closeProgressDialog dismisses the dialog and clears the field.
 */
package com.dramenix.dragonmap.util.base;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

public class DialogUtil {

  /**
   * The static reference keeps the dialog, and the Context it was built with, reachable until
   * closeProgressDialog runs.
   */
  private static MaterialDialog mProgressDialog;

  public static void showProgressDialog(Context context, String content) {
    closeProgressDialog();
    // The three-argument overload closes again, which does nothing here because the field is
    // already null. This overload always makes the dialog cancelable.
    showProgressDialog(context, content, true);
  }

  /**
   * @param content     内容
   * @param cancelState 是否可以取消
   */
  public static void showProgressDialog(Context context, String content, boolean cancelState) {
    closeProgressDialog();
    mProgressDialog = new MaterialDialog.Builder(context)
            .theme(Theme.LIGHT)
            .content(content)
            .cancelable(cancelState)
            .progress(true, 0).show();
  }

  public static void closeProgressDialog() {
    try {
      if (mProgressDialog != null) {
        mProgressDialog.dismiss();
        mProgressDialog = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
