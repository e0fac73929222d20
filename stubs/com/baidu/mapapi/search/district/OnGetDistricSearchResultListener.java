// Stand-in for the Baidu Map SDK's OnGetDistricSearchResultListener (not served).
package com.baidu.mapapi.search.district;

public interface OnGetDistricSearchResultListener {
    void onGetDistrictResult(DistrictResult result);
}
