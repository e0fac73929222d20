/*
 * Holds one lazily created AmapSearchService, built from App.getInstance(), and exposes static
 * methods that forward to it. The convenience methods wrap a query and optional coordinates with
 * SearchRequest.of, so they always request offset 0 and page size 20.
 */
package search;

import androidx.annotation.NonNull;

import com.dramenix.dragonmap.App;

/**
 * 统一入口。
 */
public final class SearchManager {

    /**
     * Volatile, so a thread that reads a non-null reference also sees the fully constructed
     * service in the double-checked locking below.
     */
    private static volatile SearchService INSTANCE;
    private static final Object LOCK = new Object();

    public static SearchService getInstance() {
        SearchService local = INSTANCE;
        if (local == null) {
            synchronized (LOCK) {
                // Re-read under the lock so that two threads passing the first check together
                // create only one instance.
                local = INSTANCE;
                if (local == null) {
                    local = new AmapSearchService(App.getInstance());
                    INSTANCE = local;
                }
            }
        }
        return local;
    }

    public static void searchPoi(@NonNull String query,
                                 Double latitude,
                                 Double longitude,
                                 @NonNull SearchCallback callback) {
        getInstance().searchPoi(SearchRequest.of(query, latitude, longitude), callback);
    }

    public static void suggest(@NonNull SearchRequest request,
                               @NonNull SearchCallback callback) {
        getInstance().suggest(request, callback);
    }

    public static void suggestText(@NonNull String query,
                                   Double latitude,
                                   Double longitude,
                                   @NonNull SearchCallback callback) {
        suggest(SearchRequest.of(query, latitude, longitude), callback);
    }

    public static boolean isAvailable() {
        return getInstance().isAvailable();
    }
}
