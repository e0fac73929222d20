// Stand-in for the Baidu Map SDK's SuggestionResult (not served): the places that match typed text.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {
    private List<SuggestionInfo> suggestions;

    public SuggestionResult(List<SuggestionInfo> suggestions) {
        this.suggestions = suggestions;
        // Here a null list marks the result as not found; in the SDK the error comes from the
        // search service's answer.
        this.error = suggestions == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }

    public static class SuggestionInfo {
        public String key;
        public String city;
        public String district;
        public LatLng pt;
        public String uid;
        public String tag;
        public String address;

        public SuggestionInfo(String key, LatLng pt, String tag, String address) {
            this.key = key;
            this.pt = pt;
            this.tag = tag;
            this.address = address;
        }

        public String getKey() {
            return key;
        }

        public LatLng getPt() {
            return pt;
        }

        public String getTag() {
            return tag;
        }

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
        }

        public String getDistrict() {
            return district;
        }
    }
}
