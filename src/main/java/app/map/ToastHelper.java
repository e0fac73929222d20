package app.map;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

import me.drakeet.support.toast.ToastCompat;

/**
 * Toasts through ToastCompat, which swallows the BadTokenException that Toast.show() throws on
 * Android 7.1 when the window token is already gone.
 */
public class ToastHelper {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return ToastCompat.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, @StringRes int resId, int duration) {
        return ToastCompat.makeText(context, context.getResources().getText(resId), duration);
    }
}
