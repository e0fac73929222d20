package com.dramenix.dragonmap.ui.home.online.search;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

/**
 * Asks Baidu's suggestion search for the places whose names match the typed text, nationwide.
 */
class SearchPresenter {
    private final SuggestionSearch suggestionSearch = SuggestionSearch.newInstance();

    void requestSuggestion(String keyword, OnGetSuggestionResultListener listener) {
        // The listener is replaced on every request, so only the latest caller gets answers.
        suggestionSearch.setOnGetSuggestionResultListener(listener);
        suggestionSearch.requestSuggestion(new SuggestionSearchOption().city("全国").keyword(keyword));
    }

    void destroy() {
        suggestionSearch.destroy();
    }
}
