package com.dramenix.dragonmap.common.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.core.ServerTimeSync;

/**
 * Registered by App: when the device clock, date or time zone changes, the known server-time
 * offset no longer holds, so it is dropped and fetched again.
 */
public class TimeChangeReceiver extends BroadcastReceiver {

    /**
     * Called once, from App.onCreate.
     */
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.getApplicationContext().registerReceiver(new TimeChangeReceiver(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ServerTimeSync.getInstance().reset();
        ServerTimeSync.getInstance().requestServerTime(null);
    }
}
