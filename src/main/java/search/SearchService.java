/*
 * Declares the operations a search backend provides, POI search and suggestions reporting through
 * a SearchCallback, plus an availability check.
 */
package search;

import androidx.annotation.NonNull;

/**
 * 统一搜索入口。
 */
public interface SearchService {
    void searchPoi(@NonNull SearchRequest request, @NonNull SearchCallback callback);
    void suggest(@NonNull SearchRequest request, @NonNull SearchCallback callback);
    boolean isAvailable();
}
