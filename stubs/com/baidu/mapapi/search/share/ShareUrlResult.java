// Stand-in for the Baidu Map SDK's ShareUrlResult (not served): a short link to a shared place.
package com.baidu.mapapi.search.share;

import com.baidu.mapapi.search.core.SearchResult;

public class ShareUrlResult extends SearchResult {
    private final String url;

    public ShareUrlResult(String url) {
        this.url = url;
        this.error = url == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
    }

    public String getUrl() {
        return url;
    }
}
