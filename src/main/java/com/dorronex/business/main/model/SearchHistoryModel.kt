/*
 * Holds the search history as a mutable list of map search results.
 */
package com.dorronex.business.main.model

import com.dorronex.map.model.SearchResultModel

data class SearchHistoryModel(val historyArrayList: ArrayList<SearchResultModel>)
