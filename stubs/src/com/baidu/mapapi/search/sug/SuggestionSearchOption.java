// Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.sug.SuggestionSearchOption: keyword,
// city and whether results stay inside that city.
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {

    public String mCity;
    public String mKeyword;
    public Boolean mCityLimit = false;

    public SuggestionSearchOption() {
    }

    public SuggestionSearchOption city(String city) {
        mCity = city;
        return this;
    }

    public SuggestionSearchOption keyword(String keyword) {
        mKeyword = keyword;
        return this;
    }

    public SuggestionSearchOption citylimit(Boolean cityLimit) {
        mCityLimit = cityLimit;
        return this;
    }
}
