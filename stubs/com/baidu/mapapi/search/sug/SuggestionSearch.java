// Stand-in for the Baidu Map SDK's SuggestionSearch (not served; it asks Baidu's servers): each
// request is kept and answered on the main thread with no suggestions, unless a test has set
// the answer with setTestResult.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

public class SuggestionSearch {
    private static SuggestionResult testResult;
    private OnGetSuggestionResultListener listener;
    private SuggestionSearchOption lastOption;
    private boolean destroyed;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    /** Test hook: the answer to the next requests (null: no suggestions). */
    public static void setTestResult(SuggestionResult result) {
        testResult = result;
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public SuggestionSearchOption getLastOption() {
        return lastOption;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        lastOption = option;
        final OnGetSuggestionResultListener target = listener;
        final SuggestionResult result = testResult != null ? testResult : new SuggestionResult(null);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && target != null) {
                target.onGetSuggestionResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
