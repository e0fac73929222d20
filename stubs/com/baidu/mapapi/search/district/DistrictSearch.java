// Stand-in for the Baidu Map SDK's DistrictSearch (not served; Baidu's servers hold the
// boundaries): each search is kept and answered on the main thread with "not found", unless a
// test has set the answer with setTestResult.
package com.baidu.mapapi.search.district;

import android.os.Handler;
import android.os.Looper;

public class DistrictSearch {
    private static DistrictResult testResult;
    private OnGetDistricSearchResultListener listener;
    private DistrictSearchOption lastOption;

    public static DistrictSearch newInstance() {
        return new DistrictSearch();
    }

    /** Test hook: the answer to the next searches (null: not found). */
    public static void setTestResult(DistrictResult result) {
        testResult = result;
    }

    public void setOnDistrictSearchListener(OnGetDistricSearchResultListener listener) {
        this.listener = listener;
    }

    public DistrictSearchOption getLastOption() {
        return lastOption;
    }

    public boolean searchDistrict(DistrictSearchOption option) {
        lastOption = option;
        final OnGetDistricSearchResultListener target = listener;
        final DistrictResult result = testResult != null ? testResult : new DistrictResult(null);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target != null) {
                target.onGetDistrictResult(result);
            }
        });
        return true;
    }

    public void destroy() {
    }
}
