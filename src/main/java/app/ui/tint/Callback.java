package app.ui.tint;

import dialog.AppDialog;

/**
 * Single abstract method, so a lambda can receive the AppDialog.
 */
public interface Callback {
    void accept(AppDialog dialog);
}
