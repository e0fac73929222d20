package com.dramenix.dragonmap.util.helper;

import com.dramenix.dragonmap.util.base.ThreadUtil;

/**
 * Runs work handed over at boot off the main thread, so the boot receiver returns at once.
 */
public class BootTaskScheduler {

    public static void execute(Runnable task) {
        ThreadUtil.execute(task);
    }
}
