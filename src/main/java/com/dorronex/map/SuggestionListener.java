/*
 * Callback contract that receives suggestion results converted into search result models.
 */
package com.dorronex.map;

import com.dorronex.map.model.SearchResultModel;

import java.util.ArrayList;

public interface SuggestionListener {
    void onSuggestions(ArrayList<SearchResultModel> suggestions);
}
