/*
 * Immutable search parameters whose constructor normalizes input. A null query becomes empty, a
 * negative offset becomes 0, and a page size below 1 becomes 1. Services can therefore trim the
 * query and divide by the page size without further checks.
 */
package search;

/**
 * 统一搜索请求模型。
 */
public class SearchRequest {
    private final String query;
    private final int offset;
    private final int pageSize;
    private final Double latitude;
    private final Double longitude;

    public SearchRequest(String query, int offset, int pageSize, Double latitude, Double longitude) {
        this.query = query == null ? "" : query;
        this.offset = Math.max(0, offset);
        this.pageSize = Math.max(1, pageSize);
        // Coordinates stay nullable; a request without a location leaves both null, and services
        // then skip the location.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static SearchRequest of(String query, Double latitude, Double longitude) {
        // First page of 20 results.
        return new SearchRequest(query, 0, 20, latitude, longitude);
    }

    public String getQuery() {
        return query;
    }

    public int getOffset() {
        return offset;
    }

    public int getPageSize() {
        return pageSize;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
