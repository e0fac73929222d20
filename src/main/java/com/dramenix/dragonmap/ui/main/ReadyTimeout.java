/*
 * Races an asynchronous readiness check against a timer and reports whichever finishes first to
 * one CompletionListener. start resets the flags, posts a timeout Runnable through the Scheduler,
 * then asks the ReadySource for an answer. Whichever of onReady or onTimeout reaches finish first
 * sets completed, removes the pending timeout and notifies the listener; every later call is
 * dropped. The default wiring posts on the main looper and treats the ability to get a server time
 * as readiness, logging each answer to analytics.
 */
package com.dramenix.dragonmap.ui.main;

import android.os.Handler;
import android.os.Looper;

import app.core.ServerTimeSync;
import app.map.SafeAnalytics;

/**
 * Reports the first of two outcomes: the result of the ready source, or {@code false}
 * once the timeout elapses. Later results are ignored, and nothing is reported after cancel.
 */
public class ReadyTimeout {
    /**
     * Lets the package-private constructor swap the timer; cancel receives the exact Runnable
     * instance that was passed to postDelayed.
     */
    interface Scheduler {
        void postDelayed(Runnable runnable, long delayMillis);
        void cancel(Runnable runnable);
    }

    interface ReadyCallback {
        void onResult(boolean ready);
    }

    interface ReadySource {
        void requestReady(ReadyCallback callback);
    }

    public interface CompletionListener {
        void onComplete(boolean ready);
    }

    private static class MainThreadScheduler implements Scheduler {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void postDelayed(Runnable runnable, long delayMillis) {
            handler.postDelayed(runnable, delayMillis);
        }

        @Override
        public void cancel(Runnable runnable) {
            handler.removeCallbacks(runnable);
        }
    }

    private static class CacheReadyChecker implements ReadySource {
        @Override
        public void requestReady(ReadyCallback callback) {
            // A positive return is reported at once below. If the callback also fires later,
            // finish ignores it because completed is already set.
            long time = ServerTimeSync.getInstance().requestServerTime((success, serverTimeSyncTime) ->
                    notifyReady(callback, success, serverTimeSyncTime));
            // a positive value means a cached time is already available
            if (time > 0) {
                SafeAnalytics.onEventWithParams("e_sp_time", "ready", "cache");
                callback.onResult(true);
            }
        }

        private static void notifyReady(ReadyCallback callback, boolean success, long serverTimeSyncTime) {
            SafeAnalytics.onEventWithParams("e_sp_time", "ready", String.valueOf(success));
            callback.onResult(success);
        }
    }

    private final Scheduler scheduler;
    private final ReadySource readySource;
    private final long timeoutMillis;
    private Runnable pendingTimeout;
    private boolean completed;
    private boolean cancelled;

    public ReadyTimeout() {
        this(new MainThreadScheduler(), new CacheReadyChecker(), 1200);
    }

    ReadyTimeout(Scheduler scheduler, ReadySource readySource, long timeoutMillis) {
        this.scheduler = scheduler;
        this.readySource = readySource;
        // Negative timeouts are clamped to 0, so the timeout is then posted with no delay.
        this.timeoutMillis = Math.max(0, timeoutMillis);
    }

    public void start(CompletionListener listener) {
        completed = false;
        cancelled = false;
        // The Runnable is kept so finish and cancel can remove exactly this posting; each start
        // replaces it.
        pendingTimeout = () -> onTimeout(listener);
        // Posted before requestReady so that a synchronous answer, as on the cached path, finds
        // the timeout pending and removes it within the same call.
        scheduler.postDelayed(pendingTimeout, timeoutMillis);
        readySource.requestReady(ready -> onReady(listener, ready));
    }

    private void onReady(CompletionListener listener, boolean ready) {
        finish(ready, listener);
    }

    private void onTimeout(CompletionListener listener) {
        finish(false, listener);
    }

    private void finish(boolean ready, CompletionListener listener) {
        // The first outcome wins: once completed or cancelled, both a ready result and the timeout
        // end here without notifying.
        if (completed || cancelled) {
            return;
        }
        completed = true;
        if (pendingTimeout != null) {
            scheduler.cancel(pendingTimeout);
            pendingTimeout = null;
        }
        listener.onComplete(ready);
    }

    public void cancel() {
        // A result arriving after this point is dropped by finish; a new start clears the flag
        // again.
        cancelled = true;
        if (pendingTimeout != null) {
            scheduler.cancel(pendingTimeout);
            pendingTimeout = null;
        }
    }
}
