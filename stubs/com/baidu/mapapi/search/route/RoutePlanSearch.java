// Stand-in for the Baidu Map SDK's RoutePlanSearch (not served; it asks Baidu's servers): each
// search is kept and answered on the main thread with "not found", unless a test has set the
// answer with setTestResult.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {
    private static SearchResult testResult;
    private OnGetRoutePlanResultListener listener;
    private Object lastOption;
    private boolean destroyed;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    /** Test hook: the next searches of the result's kind are answered with it (null: not found). */
    public static void setTestResult(SearchResult result) {
        testResult = result;
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public Object getLastOption() {
        return lastOption;
    }

    public boolean bikingSearch(BikingRoutePlanOption option) {
        lastOption = option;
        final BikingRouteResult result = testResult instanceof BikingRouteResult ? (BikingRouteResult) testResult : new BikingRouteResult();
        post(() -> listener.onGetBikingRouteResult(result));
        return true;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        lastOption = option;
        final WalkingRouteResult result = testResult instanceof WalkingRouteResult ? (WalkingRouteResult) testResult : new WalkingRouteResult();
        post(() -> listener.onGetWalkingRouteResult(result));
        return true;
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        lastOption = option;
        final TransitRouteResult result = testResult instanceof TransitRouteResult ? (TransitRouteResult) testResult : new TransitRouteResult();
        post(() -> listener.onGetTransitRouteResult(result));
        return true;
    }

    private void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                answer.run();
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
