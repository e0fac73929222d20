/*
 * Runs background tasks on one lazily created, process-wide thread pool made of normal-priority
 * threads.
 */
package com.dramenix.dragonmap.util.base;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtil {

    private static ExecutorService executor;

    private static ExecutorService getExecutor() {
        // The second null check inside the class lock stops two first callers from both creating a
        // pool.
        if (executor == null) {
            synchronized (ThreadUtil.class) {
                if (executor == null) {
                    // Zero core threads and a SynchronousQueue hand each task to an idle thread or
                    // start a new one with no upper bound; idle threads end after 60 seconds.
                    executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                            new PriorityThreadFactory());
                }
            }
        }
        return executor;

    }

    public static void execute(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    private static class PriorityThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r);
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }
    }
}
