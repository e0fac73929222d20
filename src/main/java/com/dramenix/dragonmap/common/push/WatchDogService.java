/*
 * Keeps a background service running and restarts it when it is gone. While it runs, the service
 * registers WatchDogReceiver for screen, unlock and power broadcasts. Each broadcast checks on a
 * worker thread whether the service is listed as running. If it is not, the receiver starts it
 * directly below Android O, or through FloatEmptyStartServiceActivity from O on. onStartCommand
 * returns START_STICKY and, below Android N, also starts a helper service and moves to the
 * foreground.
 */
package com.dramenix.dragonmap.common.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.dramenix.dragonmap.util.base.ThreadUtil;

import java.util.List;

public class WatchDogService extends Service {

    public static class WatchDogReceiver extends BroadcastReceiver {
        public WatchDogReceiver() {
            super();
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The running-services query runs off the main thread that delivers broadcasts, and
            // any failure is only logged.
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean isRunning = isServiceRunning(context, "com.dramenix.dragonmap.common.push.WatchDogService");
                        if (!isRunning) {
                            startWatchDogSafely(context, "dog_receiver");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Scans every running service for an exact class-name match. Any exception counts as not
     * running. On Android O and later the list holds only this app's own services, which is all
     * this check needs.
     */
    public static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        try {
            ActivityManager activityManager = (ActivityManager)
                    context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> serviceList
                    = activityManager.getRunningServices(Integer.MAX_VALUE);

            for (int i = 0; i < serviceList.size(); i++) {
                if (className.equals(serviceList.get(i).service.getClassName())) {
                    isRunning = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isRunning;
    }

    /**
     * Non-null exactly while the receiver is registered, so registering and unregistering each
     * happen at most once per service instance.
     */
    private WatchDogReceiver receiver;

    private void release() {

    }

    public WatchDogService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void startWatchDog(Context context) {
        try {
            Intent it = new Intent(context, WatchDogService.class);
            it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // On Android O and later a start from the background can throw, and this is only
            // logged.
            context.startService(it);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Picks the route by API level: a direct start below O, or the empty activity from O on. Any
     * exception is dropped without logging.
     */
    public static void startWatchDogSafely(Context context, String from) {
        try {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                Intent it = new Intent(context, WatchDogService.class);
                it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                context.startService(it);
            } else {
                FloatEmptyStartServiceActivity.startFromService(context, from);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Runs only below Android N: it starts WatchDogInnerService first and then moves to
            // the foreground with a bare Notification.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Intent innerIntent = new Intent(this, WatchDogInnerService.class);
                startService(innerIntent);
                startForeground(100, new Notification());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand with a null intent.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered once per instance here and removed again in onDestroy.
        registerScreenReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        release();

        unregisterScreenReceiver();
    }

    /**
     * Screen, unlock and power events arrive often, which gives the receiver regular chances to
     * check and restart the service.
     */
    private void registerScreenReceiver() {
        if (receiver != null) {
            return;
        }
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        screenFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        screenFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        receiver = new WatchDogReceiver();
        registerReceiver(receiver, screenFilter);
    }

    private void unregisterScreenReceiver() {
        if (receiver == null) {
            return;
        }

        unregisterReceiver(receiver);
        receiver = null;
    }
}
