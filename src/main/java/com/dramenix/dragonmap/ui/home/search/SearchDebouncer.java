/*
 * Debounces search text: each submit or explicit request bumps a version counter and records the
 * trimmed query. A delayed task is delivered only if both the version and the query still match
 * when it runs. submit schedules dispatch through the injected DelayedScheduler, while
 * startRequest and cancel drop pending work; callers can check their own async results with
 * isCurrent.
 */
package com.dramenix.dragonmap.ui.home.search;

/**
 * Debounces search queries.
 *
 * Only the delayed task that still matches the latest version/query is
 * delivered to the listener.
 */
public class SearchDebouncer {

    public interface DelayedScheduler {
        void postDelayed(Runnable task, long delayMillis);
        void cancel(Runnable task);
    }

    public interface ResultListener {
        void onEmpty();
        void onResult(String query, int version);
    }

    private final DelayedScheduler scheduler;
    private final ResultListener listener;
    private final long delayMillis;

    private int version;
    private String lastQuery = "";
    private Runnable pendingTask;

    public SearchDebouncer(DelayedScheduler scheduler, ResultListener listener, long delayMillis) {
        this.scheduler = scheduler;
        this.listener = listener;
        // Negative delays are clamped, so -5 becomes 0.
        this.delayMillis = Math.max(0, delayMillis);
    }

    public void cancel() {
        cancelPending();
        lastQuery = "";
        // Bumping the version makes results from any earlier request fail isCurrent.
        version++;
    }

    public boolean isCurrent(int version, String query) {
        return version == this.version && lastQuery.equals(normalize(query));
    }

    /**
     * Submit the current query text.
     */
    public void submit(String query) {
        cancelPending();
        String normalized = normalize(query);
        lastQuery = normalized;
        version++;

        // Empty or null text reports onEmpty at once and schedules nothing.
        if (normalized.length() == 0) {
            listener.onEmpty();
            return;
        }

        int requestVersion = version;
        // The captured version lets a late task be discarded: submit("ab") gets version 1 and
        // submit("abc") gets 2, so a leftover task for 1 fails isCurrent.
        pendingTask = () -> dispatch(requestVersion, normalized);
        scheduler.postDelayed(pendingTask, delayMillis);
    }

    /**
     * Explicit search. It cancels any debounced work and returns the new
     * request version.
     */
    public int startRequest(String query) {
        cancelPending();
        lastQuery = normalize(query);
        return ++version;
    }

    private void dispatch(int requestVersion, String query) {
        if (isCurrent(requestVersion, query)) {
            listener.onResult(query, requestVersion);
        }
    }

    private void cancelPending() {
        if (pendingTask != null) {
            scheduler.cancel(pendingTask);
            pendingTask = null;
        }
    }

    private String normalize(String query) {
        return query == null ? "" : query.trim();
    }
}
