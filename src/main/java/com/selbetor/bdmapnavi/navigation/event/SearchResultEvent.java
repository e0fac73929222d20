package com.selbetor.bdmapnavi.navigation.event;

import com.baidu.mapapi.search.sug.SuggestionResult;

/**
 * A search result was chosen for the start (isFrom) or the end point; a null suggestion means
 * "my location".
 */
public class SearchResultEvent {
    public final boolean isFrom;
    public final SuggestionResult.SuggestionInfo suggestionInfo;

    public SearchResultEvent(boolean isFrom, SuggestionResult.SuggestionInfo suggestionInfo) {
        this.isFrom = isFrom;
        this.suggestionInfo = suggestionInfo;
    }
}
