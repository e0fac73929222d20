/*
 * Turns a broadcast with title and body extras into one status bar notification that opens the
 * splash screen. It posts only when the notification setting is on, no activity is started, and
 * SettingsStore reports no push yet today. After posting it records the push time, so further
 * broadcasts that day are dropped.
 */
package com.dramenix.dragonmap.common.push;

import app.settings.ContentType;
import app.settings.SettingsStore;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.ui.main.SplashActivity;
import com.dramenix.dragonmap.util.base.PrefsUtils;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 此开关为通知开关，为false时，直接返回
        boolean notifyEnabled = PrefsUtils.getBoolean2(App.getInstance(), ContentType.notifyKey, true);
        if(!notifyEnabled) {
            return;
        }

        // 如果主页面有显示，不需要弹出状态栏
        if(App.getActivityCount() > 0) {
            return;
        }

        // 一天仅推送一次
        if(SettingsStore.isPushedToday(context)) {
            return;
        }

        // The channel has to exist before notifying on Android O and later. Creating it again with
        // the same id keeps the user's existing channel settings.
        createChannel(context);

        // 点击事件，推送功能
        Intent click_intent = new Intent(context, SplashActivity.class);
        // All incoming extras are copied so the splash screen receives the push payload.
        if(intent.getExtras() != null) {
            click_intent.putExtras(intent.getExtras());
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The PendingIntent always uses request code 0, so FLAG_UPDATE_CURRENT puts the newest
        // extras into it. FLAG_IMMUTABLE is required by recent Android releases.
        Notification notification = new NotificationCompat.Builder(context, "notify_channel_id_no_sound")
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(Html.fromHtml(intent.getStringExtra("body")))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_btn_noti))
                .setSmallIcon(R.drawable.splash_bg)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, click_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        // A fixed id makes each new push replace the previous notification instead of adding
        // another.
        manager.notify(990002, notification);

        // 记录推送时间
        SettingsStore.recordPushTime(context);
    }

    public static void createChannel(Context context) {
        // Channels exist only from Android O on, and older releases ignore the channel id given to
        // the builder.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "ChinaMap";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("notify_channel_id_no_sound", name, importance);
            mChannel.setSound(null, null); // 一定放在创建通道里，系统创建之后的关闭通道声音不起作用

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
        }
    }
}
