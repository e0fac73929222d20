// Stand-in for the Baidu Map SDK's DistrictResult (not served): a region's boundary rings.
package com.baidu.mapapi.search.district;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DistrictResult extends SearchResult {
    private final List<List<LatLng>> polylines;

    public DistrictResult(List<List<LatLng>> polylines) {
        this.polylines = polylines;
        this.error = polylines == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
    }

    public List<List<LatLng>> getPolylines() {
        return polylines;
    }
}
