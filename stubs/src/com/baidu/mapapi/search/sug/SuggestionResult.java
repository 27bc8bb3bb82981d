// Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.sug.SuggestionResult: the matching places
// (null when nothing matched, as with the SDK).
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class SuggestionResult {

    private final List<SuggestionInfo> suggestions;

    SuggestionResult(List<SuggestionInfo> suggestions) {
        this.suggestions = suggestions;
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }

    public static class SuggestionInfo {
        public String key;
        public String city;
        public String district;
        /** null for a place without coordinates (a district, for one). */
        public LatLng pt;

        SuggestionInfo(String key, String city, String district, LatLng pt) {
            this.key = key;
            this.city = city;
            this.district = district;
            this.pt = pt;
        }
    }
}
