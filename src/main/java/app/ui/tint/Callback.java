package app.ui.tint;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Single abstract method, so a lambda can receive the MaterialDialog.
 */
public interface Callback {
    void accept(MaterialDialog dialog);
}
