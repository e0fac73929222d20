package com.dramenix.dragonmap.common.push;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by WatchDogService below API 24: it takes the same foreground id (100) and stops at
 * once, which removes the notification while WatchDogService stays in the foreground.
 */
public class WatchDogInnerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            startForeground(100, new Notification());
            stopForeground(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        stopSelf();
        return START_NOT_STICKY;
    }
}
