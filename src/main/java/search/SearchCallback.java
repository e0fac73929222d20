/*
 * Receives either the search result items with a set of marked sources, or an error message.
 */
package search;

import androidx.annotation.NonNull;

import com.dramenix.dragonmap.model.search.SearchResultItem;

import java.util.List;
import java.util.Set;

/**
 * 统一搜索回调。
 */
public interface SearchCallback {
    void onResults(@NonNull List<SearchResultItem> results, @NonNull Set<String> markedSources);
    void onError(@NonNull String message);
}
