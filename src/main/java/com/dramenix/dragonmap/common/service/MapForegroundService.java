/*
 * Runs a started service that promotes itself to the foreground with an ongoing notification, so
 * the process keeps running while the app is in the background. The static start and stop methods
 * use the App singleton as context. onCreate creates the notification channel, builds the
 * notification and calls startForeground.
 */
package com.dramenix.dragonmap.common.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.common.push.NotificationReceiver;

public class MapForegroundService extends Service {
    public static void start() {
        try {
            // From API 26, startForegroundService requires the service to call startForeground
            // soon after it starts, and onCreate below does that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                App.getInstance().startForegroundService(new Intent(App.getInstance(), MapForegroundService.class));
            } else {
                App.getInstance().startService(new Intent(App.getInstance(), MapForegroundService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stop() {
        try {
            App.getInstance().stopService(new Intent(App.getInstance(), MapForegroundService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel is created before a notification that names a channel id is built and
        // posted.
        NotificationReceiver.createChannel(this);

        Notification notification = new NotificationCompat.Builder(this, "notify_channel_id_no_sound")
                .setContentTitle("中国地图正在记录您的轨迹")
                .setContentText("关闭软件会导致数据丢失，请谨慎操作。")
                .setSmallIcon(2131623936)
                .setAutoCancel(false)
                .build();
        // The notification cannot be dismissed while the service stays in the foreground, and
        // stop() is the only way to remove it.
        startForeground(1231, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
