package com.dramenix.dragonmap.ui.online;

import android.app.Activity;
import android.view.View;

/**
 * The back button of the earth map: closes the screen.
 */
public class BackClickListener implements View.OnClickListener {
    private final Activity activity;

    public BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
