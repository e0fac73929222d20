package com.dramenix.dragonmap.common.push;

import android.content.Context;

import app.reminder.ReminderScheduler;

/**
 * What the app does after a reboot: the daily reminder alarms are gone with the reboot, so they
 * are scheduled again.
 */
public class BootStartupTask implements Runnable {
    private final Context context;

    public BootStartupTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        ReminderScheduler.getInstance().scheduleReminders(context);
    }
}
