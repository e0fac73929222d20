/*
 * Provides a screen with no content that starts WatchDogService and finishes straight away.
 * WatchDogService.startWatchDogSafely uses it on Android O and later in place of a direct
 * startService. startFromService launches it as a new task hidden from recents and attaches the
 * caller's source tag as the "from" extra, which this activity never reads.
 */
package com.dramenix.dragonmap.common.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

// 用于启动service的空Activity
public class FloatEmptyStartServiceActivity extends AppCompatActivity {
    public static void startFromService(Context context, String from) {
        Intent intent = new Intent(context, FloatEmptyStartServiceActivity.class);
        // NEW_TASK is needed because the caller passes a service or receiver context rather than
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // 启动来源
        intent.putExtra("from", from);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setupFullscreenWindow(getWindow());

        super.onCreate(savedInstanceState);

        // A failed start is ignored, and the activity finishes either way, so it never stays on
        // screen.
        try {
            Intent serviceIntent = new Intent(this, WatchDogService.class);
            this.startService(serviceIntent);
        } catch (Exception ignore) {
        }

        // 结束自己
        finish();
    }

    /**
     * Adds translucent-status, show-when-locked and dismiss-keyguard flags to the window, which
     * lets the empty screen open while the device is locked.
     */
    public static void setupFullscreenWindow(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        window.setAttributes(params);

        final View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }
}
