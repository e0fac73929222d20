// Stand-in for AMap's search SDK: keyword POI search over the places PlaceStore keeps, paged and,
// when asked, sorted by distance; the answer comes back on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceStore;
import com.amap.api.services.core.PoiItemV2;
import com.amap.api.services.core.ServiceSettings;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchV2 {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResultV2 result, int rCode);

        void onPoiItemSearched(PoiItemV2 item, int rCode);
    }

    public static class ShowFields {
        private final int value;

        public ShowFields(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class Query {
        private final String query;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;
        private boolean cityLimit;
        private boolean distanceSort;
        private String queryLanguage;
        private ShowFields showFields;
        private LatLonPoint location;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public String getQueryString() {
            return query;
        }

        public String getCategory() {
            return category;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }

        public void setDistanceSort(boolean distanceSort) {
            this.distanceSort = distanceSort;
        }

        public void setQueryLanguage(String queryLanguage) {
            this.queryLanguage = queryLanguage;
        }

        public void setShowFields(ShowFields showFields) {
            this.showFields = showFields;
        }

        public void setLocation(LatLonPoint location) {
            this.location = location;
        }
    }

    private final Query query;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPoiSearchListener listener;

    public PoiSearchV2(Context context, Query query) throws AMapException {
        ServiceSettings.checkPrivacy();
        PlaceStore.loadBuiltIn(context);
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Only the keyword, the category and, with distance sort on, the location reach
     * PlaceStore.find; city, city limit, language and show fields are kept but never read, so,
     * unlike AMap's service, results are not held to a city.
     */
    public void searchPOIAsyn() {
        List<PoiItemV2> found = PlaceStore.find(query.query, query.category,
                query.distanceSort ? query.location : null);
        int from = Math.min(found.size(), query.pageNum * query.pageSize);
        int to = Math.min(found.size(), from + query.pageSize);
        PoiResultV2 result = new PoiResultV2(query, new ArrayList<>(found.subList(from, to)));
        OnPoiSearchListener l = listener;
        if (l != null) {
            handler.post(() -> l.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS));
        }
    }
}
