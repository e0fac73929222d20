/*
 * Handles an incoming broadcast by passing a new BootStartupTask, built from the receiving
 * context, to BootTaskScheduler.execute; the intent itself is not inspected.
 */
package com.dramenix.dragonmap.common.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dramenix.dragonmap.util.helper.BootTaskScheduler;

public class BootCompletedReceive extends BroadcastReceiver {
    public static final int DEFAULT_FLAG = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        BootTaskScheduler.execute(new BootStartupTask(context));
    }
}
