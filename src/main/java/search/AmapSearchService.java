/*
 * Runs keyword POI searches and input suggestions through the AMap SDK and turns the SDK's answers
 * into SearchResultItem lists for a SearchCallback. Both entry points follow the same flow. They
 * reject a blank query or a missing context, apply the SDK service settings, and build a query
 * with an optional type code from getPoiTypeCode and an optional converted location. They then
 * start an asynchronous SDK request. The answer is filtered and converted by convertPoiResult or
 * convertTips, and each result or error is posted to the callback through a handler bound to the
 * main looper.
 */
package search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.map.CoordinateConverter;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItemV2;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResultV2;
import com.amap.api.services.poisearch.PoiSearchV2;
import com.dramenix.dragonmap.model.search.SearchResultItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 基于高德 SDK 的搜索实现，负责搜索结果转换。
 */
public class AmapSearchService implements SearchService {

    /**
     * Terms that make getPoiTypeCode return its fixed type code when any of them appears anywhere
     * in the keyword; matching is a plain substring check, so a longer query that merely includes
     * one term also matches.
     */
    private static final String[] GOV_KEYWORDS = {
            "政府", "政务", "机关", "街道办", "办事处", "行政服务", "政务服务",
            "公安", "派出所", "交警", "法院", "检察院", "司法", "税务", "社保", "民政",
            "财政", "市场监督", "自然资源", "住建", "城管"
    };

    /**
     * Every callback invocation in this class goes through this handler, so callers receive
     * results and errors on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context appContext;

    public AmapSearchService(Context context) {
        // Keeps the application context rather than the one passed in; a null context leaves this
        // null, and both search methods then post an initialization error instead of querying.
        this.appContext = context != null ? context.getApplicationContext() : null;
    }

    @Override
    public void searchPoi(@NonNull SearchRequest request, @NonNull SearchCallback callback) {
        // The query is never null because SearchRequest replaces null with an empty string; a
        // blank query ends here with an empty result list, which is still posted rather than
        // delivered directly.
        if (TextUtils.isEmpty(request.getQuery().trim())) {
            mainHandler.post(() -> callback.onResults(new ArrayList<>(), new HashSet<>()));
            return;
        }
        if (appContext == null) {
            mainHandler.post(() -> callback.onError("高德搜索初始化失败"));
            return;
        }

        try {
            // Privacy flags and protocol are applied on each call, before the SDK search object is
            // created.
            configureServiceSettings();
            // Page size is capped at 25 and is at least 1 because SearchRequest clamps it, so the
            // division below cannot be by zero.
            int pageSize = Math.min(25, request.getPageSize());
            String keyword = request.getQuery().trim();
            String poiType = getPoiTypeCode(keyword);
            PoiSearchV2.Query query = new PoiSearchV2.Query(keyword, poiType, "");
            query.setPageSize(pageSize);
            // Integer division turns the offset into a page number; for example, offset 45 with
            // page size 20 gives page 2.
            query.setPageNum(request.getOffset() / pageSize);
            query.setCityLimit(false);
            query.setDistanceSort(true);
            query.setQueryLanguage("zh-CN");
            query.setShowFields(new PoiSearchV2.ShowFields(-1));
            // A location is added only when both coordinates are present and in range. The
            // converter takes longitude first, and its result is read as index 0 longitude and
            // index 1 latitude. LatLonPoint takes latitude first.
            if (isValidLatLng(request.getLatitude(), request.getLongitude())) {
                double[] gcj02 = CoordinateConverter.wgs84ToGcj02(request.getLongitude(), request.getLatitude());
                query.setLocation(new LatLonPoint(gcj02[1], gcj02[0]));
            }

            PoiSearchV2 poiSearch = new PoiSearchV2(appContext, query);
            poiSearch.setOnPoiSearchListener(new PoiSearchV2.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResultV2 poiResult, int rcode) {
                    // A non-success code is reported as an error carrying the numeric code, and
                    // the result is not converted.
                    if (rcode != AMapException.CODE_AMAP_SUCCESS) {
                        postError(callback, "高德搜索失败: " + rcode);
                        return;
                    }
                    postResults(callback, convertPoiResult(poiResult));
                }

                @Override
                public void onPoiItemSearched(PoiItemV2 poiItemV2, int rcode) {
                }
            });
            poiSearch.searchPOIAsyn();
        } catch (Exception e) {
            // Exceptions thrown while building or starting the request are reported through the
            // callback on the main thread instead of propagating to the caller.
            mainHandler.post(() -> callback.onError("高德搜索失败: " + e.getMessage()));
        }
    }

    @Override
    public void suggest(@NonNull SearchRequest request, @NonNull SearchCallback callback) {
        // Same guards as searchPoi, with suggestion-specific error text.
        if (TextUtils.isEmpty(request.getQuery().trim())) {
            mainHandler.post(() -> callback.onResults(new ArrayList<>(), new HashSet<>()));
            return;
        }
        if (appContext == null) {
            mainHandler.post(() -> callback.onError("高德输入提示初始化失败"));
            return;
        }

        try {
            configureServiceSettings();
            String keyword = request.getQuery().trim();
            InputtipsQuery inputtipsQuery = new InputtipsQuery(keyword, "");
            inputtipsQuery.setCityLimit(false);
            String poiType = getPoiTypeCode(keyword);
            // Unlike searchPoi, which always passes the type string even when it is empty, the
            // suggestion query gets a type only when the keyword matched.
            if (!isNullOrEmpty(poiType)) {
                inputtipsQuery.setType(poiType);
            }
            if (isValidLatLng(request.getLatitude(), request.getLongitude())) {
                double[] gcj02 = CoordinateConverter.wgs84ToGcj02(request.getLongitude(), request.getLatitude());
                inputtipsQuery.setLocation(new LatLonPoint(gcj02[1], gcj02[0]));
            }

            Inputtips inputtips = new Inputtips(appContext, inputtipsQuery);
            inputtips.setInputtipsListener((tipList, rcode) -> {
                if (rcode != AMapException.CODE_AMAP_SUCCESS) {
                    postError(callback, "高德输入提示失败: " + rcode);
                    return;
                }
                // The requested page size becomes the cap on suggestions, which convertTips clamps
                // to between 1 and 25.
                postResults(callback, convertTips(tipList, request.getPageSize()));
            });
            inputtips.requestInputtipsAsyn();
        } catch (Exception e) {
            mainHandler.post(() -> callback.onError("高德输入提示失败: " + e.getMessage()));
        }
    }

    @Override
    public boolean isAvailable() {
        // Reports availability unconditionally, even when no context was supplied.
        return true;
    }

    private static void appendIfAbsent(StringBuilder builder, String value) {
        // A value is skipped if it is empty or already contained in the builder as a substring;
        // for example, a city name identical to the province name is not appended twice.
        if (!isNullOrEmpty(value) && builder.indexOf(value) < 0) {
            builder.append(value);
        }
    }

    /**
     * Marks privacy display and agreement as granted and sets the service protocol; called before
     * every search and suggestion, so the SDK objects created afterwards see these settings.
     */
    private void configureServiceSettings() {
        ServiceSettings.updatePrivacyShow(appContext, true, true);
        ServiceSettings.updatePrivacyAgree(appContext, true);
        ServiceSettings.getInstance().setProtocol(2);
    }

    private List<SearchResultItem> convertPoiResult(PoiResultV2 poiResult) {
        List<SearchResultItem> items = new ArrayList<>();
        // A null result or POI list yields an empty list, which postResults delivers as a normal
        // success.
        if (poiResult == null || poiResult.getPois() == null) {
            return items;
        }
        for (PoiItemV2 item : poiResult.getPois()) {
            // POIs without coordinates are dropped because toSearchResultItem reads the point's
            // latitude and longitude.
            if (item == null || item.getLatLonPoint() == null) {
                continue;
            }
            items.add(toSearchResultItem(item));
        }
        return items;
    }

    /**
     * Conversion keeps the SDK's order. It skips tips without a name or with missing or
     * out-of-range coordinates, drops duplicates and stops after maxResults entries.
     */
    static List<SearchResultItem> convertTips(List<Tip> tips, int limit) {
        List<SearchResultItem> results = new ArrayList<>();
        if (tips == null || tips.isEmpty()) {
            return results;
        }
        // Clamps the limit into 1..25; for example, a limit of 0 gives 1 and a limit of 100 gives
        // 25.
        int maxResults = Math.max(1, Math.min(25, limit));
        Set<String> seen = new HashSet<>();
        for (Tip tip : tips) {
            if (tip == null || isNullOrEmpty(tip.getName())) {
                continue;
            }
            // The POI id is the preferred duplicate key; tips without one fall back to the
            // composite key built below.
            String dedupeKey = tip.getPoiID();
            LatLonPoint point = tip.getPoint();
            if (point == null || !isValidLatLng(point.getLatitude(), point.getLongitude())) {
                continue;
            }
            String address = getTipAddress(tip);
            if (isNullOrEmpty(dedupeKey)) {
                // For example, a tip named Park with address District at 31.2, 121.4 gives the key
                // Park|District|31.2,121.4.
                dedupeKey = tip.getName() + "|" + address + "|" + point.getLatitude() + "," + point.getLongitude();
            }
            // Set.add returns false for a key already seen, so only the first tip for each key is
            // kept.
            if (!seen.add(dedupeKey)) {
                continue;
            }
            results.add(SearchResultItem.createFromAmapSuggestion(
                    tip.getName(),
                    point.getLatitude(),
                    point.getLongitude(),
                    address,
                    tip.getPoiID(),
                    true
            ));
            // Checked after adding, so the list ends with exactly maxResults items when enough
            // tips qualify.
            if (results.size() >= maxResults) {
                break;
            }
        }
        return results;
    }

    private static String getPoiAddress(PoiItemV2 item) {
        // The snippet is the address when present; otherwise the province, city and district names
        // are concatenated with no separator.
        if (!isNullOrEmpty(item.getSnippet())) {
            return item.getSnippet();
        }
        StringBuilder builder = new StringBuilder();
        appendIfAbsent(builder, item.getProvinceName());
        appendIfAbsent(builder, item.getCityName());
        appendIfAbsent(builder, item.getAdName());
        return builder.toString();
    }

    /**
     * Returns the fixed type code as soon as any GOV_KEYWORDS term is found in the keyword, and an
     * empty string otherwise, including for null or empty input.
     */
    static String getPoiTypeCode(String keyword) {
        if (isNullOrEmpty(keyword)) {
            return "";
        }
        for (String govKeyword : GOV_KEYWORDS) {
            if (keyword.contains(govKeyword)) {
                return "130000";
            }
        }
        return "";
    }

    /**
     * Prefers the tip's address, then its district, and falls back to an empty string, so the
     * address and the composite dedupe key never contain null.
     */
    private static String getTipAddress(Tip tip) {
        if (!isNullOrEmpty(tip.getAddress())) {
            return tip.getAddress();
        }
        if (!isNullOrEmpty(tip.getDistrict())) {
            return tip.getDistrict();
        }
        return "";
    }

    private static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Both values must be non-null and within the inclusive ranges -90..90 for latitude and
     * -180..180 for longitude; boxed Doubles let requests without a location pass null.
     */
    private static boolean isValidLatLng(Double latitude, Double longitude) {
        return latitude != null && longitude != null
                && latitude >= -90d && latitude <= 90d
                && longitude >= -180d && longitude <= 180d;
    }

    private static SearchResultItem toSearchResultItem(PoiItemV2 item) {
        LatLonPoint point = item.getLatLonPoint();
        return SearchResultItem.createFromAmap(
                item.getTitle(),
                point.getLatitude(),
                point.getLongitude(),
                getPoiAddress(item),
                item.getTypeDes()
        );
    }

    private void postError(SearchCallback callback, String message) {
        // Routes listener errors onto the main looper, like every other callback path in this
        // class.
        mainHandler.post(() -> callback.onError(message));
    }

    private void postResults(SearchCallback callback, List<SearchResultItem> results) {
        // The marked-sources set passed by this service is always empty.
        mainHandler.post(() -> callback.onResults(results, new HashSet<>()));
    }
}
