package helper;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;

import com.dramenix.dragonmap.R;

/**
 * Map label helpers.
 */
public class StringUtils {

    /**
     * Opens the South China Sea islands inset ("点我看中国南海" label on the map) full width; a tap
     * outside or on the image closes it.
     */
    public static void showSouthChinaSea(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        ImageView imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        imageView.setImageResource(R.drawable.ic_south_china_sea);
        imageView.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(imageView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
