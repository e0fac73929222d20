package com.dramenix.dragonmap.ui.home.jj;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.core.event.FullScreenEvent;
import com.dramenix.dragonmap.core.event.ImageQualityEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The street panorama's settings: image quality and full screen. The choices stay in the static
 * fields, which BdjjFragment reads when the matching event arrives.
 */
public class BdjjSettingsDialog {
    public static boolean isFullScreen;
    /** The checked quality button's id; 0 leaves the panorama's own level. */
    public static int imageQualityId;

    public void show(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_bdjj_settings, null, false);
        RadioGroup quality = view.findViewById(R.id.img_quality);
        if (imageQualityId != 0) {
            quality.check(imageQualityId);
        }
        quality.setOnCheckedChangeListener((group, checkedId) -> {
            imageQualityId = checkedId;
            EventBus.getDefault().post(new ImageQualityEvent());
        });
        CompoundButton fullScreen = view.findViewById(R.id.full_screen);
        fullScreen.setChecked(isFullScreen);
        fullScreen.setOnCheckedChangeListener((button, checked) -> {
            isFullScreen = checked;
            EventBus.getDefault().post(new FullScreenEvent());
        });
        new MaterialDialog.Builder(activity).theme(Theme.LIGHT).title("街景设置")
                .customView(view, false).positiveText("确定").show();
    }
}
