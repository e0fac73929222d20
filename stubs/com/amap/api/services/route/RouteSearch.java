// Stand-in for AMap's search SDK (com.amap.api:search; route planning needs AMap's servers):
// each query is kept and answered on the main thread with "no route" (an empty result, code
// 1000) unless a test has set the answer with setTestBusResult.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

public class RouteSearch {
    private static BusRouteResult testBusResult;
    private OnRouteSearchListener listener;
    private BusRouteQuery lastBusQuery;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);

        void onRideRouteSearched(RideRouteResult result, int rCode);
    }

    /**
     * Never calls ServiceSettings.checkPrivacy, so this never throws, unlike AMap's RouteSearch,
     * which throws until privacy is shown and agreed.
     */
    public RouteSearch(Context context) throws AMapException {
    }

    /** Test hook: the answer to the next bus queries (null: no route). */
    public static void setTestBusResult(BusRouteResult result) {
        testBusResult = result;
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public BusRouteQuery getLastBusQuery() {
        return lastBusQuery;
    }

    public void calculateBusRouteAsyn(BusRouteQuery query) {
        lastBusQuery = query;
        // The query's points, mode, city and night flag never shape the answer; the one static
        // test result, when set, goes to every bus query of every instance.
        final BusRouteResult result = testBusResult != null ? testBusResult : new BusRouteResult();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onBusRouteSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class BusRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;
        private final String city;
        private final int nightFlag;

        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.city = city;
            this.nightFlag = nightFlag;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public String getCity() {
            return city;
        }
    }
}
